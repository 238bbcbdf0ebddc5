/* Stand-in for the Sina Weibo SDK's Oauth2AccessToken, so the app runs here: uid, token and
 * expiry time (ms), parsed from the sign-in Bundle or rebuilt with the setters. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private long expiresTime;

	public Oauth2AccessToken() {
	}

	/** Reads "uid", "access_token" and "expires_in" (seconds from now); null for a null Bundle. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		if (values == null) {
			return null;
		}
		Oauth2AccessToken t = new Oauth2AccessToken();
		t.setUid(values.getString("uid", ""));
		t.setToken(values.getString("access_token", ""));
		long seconds = 0;
		try {
			seconds = Long.parseLong(values.getString("expires_in", "0"));
		} catch (NumberFormatException e) {
			seconds = 0;
		}
		t.setExpiresTime(seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0);
		return t;
	}

	/** True when a token is held and its expiry time is still ahead. */
	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
