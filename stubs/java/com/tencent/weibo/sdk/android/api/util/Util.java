/* Stand-in for the Tencent Weibo SDK's Util, so the app runs here: the app config (APP_KEY,
 * APP_KEY_SEC from /stubaccounts.properties) and the saved sign-in values in one SharedPreferences
 * file. */
package com.tencent.weibo.sdk.android.api.util;

import java.util.Properties;

import android.content.Context;
import android.content.SharedPreferences;

import stubaccounts.StandInAccount;

public class Util {

	private static final String PREFS = "tencent_weibo_standin";

	public static Properties getConfig() {
		Properties config = new Properties();
		config.setProperty("APP_KEY", StandInAccount.get("tencent.APP_KEY"));
		config.setProperty("APP_KEY_SEC", StandInAccount.get("tencent.APP_KEY_SEC"));
		return config;
	}

	public static void saveSharePersistent(Context context, String key, String value) {
		prefs(context).edit().putString(key, value).commit();
	}

	/** The saved value, or "" when unset. */
	public static String getSharePersistent(Context context, String key) {
		return prefs(context).getString(key, "");
	}

	public static void clearSharePersistent(Context context) {
		prefs(context).edit().clear().commit();
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
