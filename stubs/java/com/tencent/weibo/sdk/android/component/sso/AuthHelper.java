/* Stand-in for the Tencent Weibo SDK's AuthHelper, so the app runs here: with no Tencent Weibo
 * client on this machine, auth tells the registered listener onWeiBoNotInstalled (the app then
 * opens Authorize); a test that sets clientInstalled has auth pass the stand-in account's token
 * to onAuthPassed, as an installed client's sign-in would. */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;

import stubaccounts.StandInAccount;

public class AuthHelper {

	/** Whether a Tencent Weibo client is installed; only a test sets it. */
	public static boolean clientInstalled;

	private static OnAuthListener listener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener onAuthListener) {
		listener = onAuthListener;
	}

	public static void auth(Context context, String extra) {
		OnAuthListener l = listener;
		if (l == null) {
			return;
		}
		if (clientInstalled) {
			WeiboToken token = new WeiboToken();
			token.accessToken = StandInAccount.get("tencent.access_token");
			token.openID = StandInAccount.get("tencent.openid");
			token.expiresIn = Long.parseLong(StandInAccount.get("tencent.expires_in"));
			l.onAuthPassed(StandInAccount.get("tencent.name"), token);
		} else {
			l.onWeiBoNotInstalled();
		}
	}

	public static void unregister(Context context) {
		listener = null;
	}
}
