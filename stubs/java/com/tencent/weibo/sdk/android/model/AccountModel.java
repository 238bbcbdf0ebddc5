/* Stand-in for the Tencent Weibo SDK's AccountModel, so the app runs here: holds the access token
 * the API stand-ins check. */
package com.tencent.weibo.sdk.android.model;

public class AccountModel {

	private final String accessToken;

	public AccountModel(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
