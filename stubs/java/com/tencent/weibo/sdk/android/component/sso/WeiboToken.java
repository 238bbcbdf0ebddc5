/* Stand-in for the Tencent Weibo SDK's WeiboToken, so the app runs here: the token fields the
 * app saves after an SSO sign-in. */
package com.tencent.weibo.sdk.android.component.sso;

public class WeiboToken {

	public String accessToken;
	public long expiresIn;
	public String openID;
	public String omasKey;
	public String refreshToken;
}
