/* Stand-in for the Tencent Weibo SDK's AuthHelper, so the app runs here: there is no Tencent
 * Weibo client on this machine, so auth always tells the registered listener onWeiBoNotInstalled
 * (the app then opens Authorize). */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

public class AuthHelper {

	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener onAuthListener) {
		listener = onAuthListener;
	}

	public static void auth(Context context, String extra) {
		OnAuthListener l = listener;
		if (l != null) {
			l.onWeiBoNotInstalled();
		}
	}

	public static void unregister(Context context) {
		listener = null;
	}
}
