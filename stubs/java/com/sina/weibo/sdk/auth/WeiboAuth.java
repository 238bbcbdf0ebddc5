/* Stand-in for the Sina Weibo SDK's WeiboAuth, so the app runs here: only holds the app's
 * registration values; SsoHandler signs in the stand-in account. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}
}
