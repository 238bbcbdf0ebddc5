/*
 * Saves, loads and wipes one Sina token in the private "sina_weibo_token" preferences file under
 * three keys. writeAccessToken stores the uid, the token and the expiry time, and readAccessToken
 * rebuilds a token from those keys. clear empties the whole file, so a read after it gets only the
 * getters' defaults.
 */
package com.ixneto.task;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps the Sina token (uid, token, expiry) in SharedPreferences, so a signed-in user stays signed
 * in across starts.
 */
public class AccessTokenKeeper {
	private static final String SP_NAME = "sina_weibo_token";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		// A null context or token makes the write a no-op, and any token stored earlier stays in
		// place.
		if (context == null || token == null) {
			return;
		}
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		// A fresh token is always returned, never null, even when nothing was ever written.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		token.setUid(sp.getString(KEY_UID, ""));
		token.setToken(sp.getString(KEY_ACCESS_TOKEN, ""));
		// With no stored expiry the token gets 0.
		token.setExpiresTime(sp.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	public static void clear(Context context) {
		// clear removes every key in the file, not only the three written by this class.
		SharedPreferences.Editor editor = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}
}
