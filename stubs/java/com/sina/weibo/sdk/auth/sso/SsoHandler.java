/* Stand-in for the Sina Weibo SDK's SsoHandler, so the app runs here: authorize signs in the
 * stand-in account from /stubaccounts.properties at once, without a client or web page. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import stubaccounts.StandInAccount;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	/** Calls listener.onComplete synchronously with the stand-in account's uid, token and expiry. */
	public void authorize(WeiboAuthListener listener) {
		Bundle values = new Bundle();
		values.putString("uid", StandInAccount.get("sina.uid"));
		values.putString("access_token", StandInAccount.get("sina.access_token"));
		values.putString("expires_in", StandInAccount.get("sina.expires_in"));
		listener.onComplete(values);
	}

	/** Nothing to finish here: authorize has already answered. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
