/* Stand-in for the Sina Weibo SDK's UsersAPI, so the app runs here: show answers synchronously
 * with the stand-in account's profile (from /stubaccounts.properties) for its own token and uid,
 * and with an error JSON otherwise. */
package com.sina.weibo.sdk.openapi;

import org.json.JSONException;
import org.json.JSONObject;

import stubaccounts.StandInAccount;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	private final Oauth2AccessToken token;

	public UsersAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	/**
	 * The SDK's show sends the request off the caller's thread and calls the listener later; this
	 * stub calls it before returning.
	 */
	public void show(long uid, RequestListener listener) {
		if (!validToken(token)) {
			listener.onWeiboException(error("invalid_access_token", 21332, "/2/users/show.json"));
		} else if (!String.valueOf(uid).equals(StandInAccount.get("sina.uid"))) {
			listener.onWeiboException(error("User does not exists!", 20003, "/2/users/show.json"));
		} else {
			listener.onComplete(profile().toString());
		}
	}

	static boolean validToken(Oauth2AccessToken t) {
		return t != null && t.getToken() != null && t.getToken().length() > 0
				&& t.getToken().equals(StandInAccount.get("sina.access_token"));
	}

	static JSONObject profile() {
		try {
			String uid = StandInAccount.get("sina.uid");
			JSONObject user = new JSONObject();
			user.put("id", Long.parseLong(uid));
			user.put("idstr", uid);
			user.put("screen_name", StandInAccount.get("sina.nick"));
			user.put("avatar_large", StandInAccount.get("sina.avatar"));
			user.put("profile_image_url", StandInAccount.get("sina.avatar"));
			return user;
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static WeiboException error(String error, int code, String request) {
		try {
			JSONObject json = new JSONObject();
			json.put("error", error);
			json.put("error_code", code);
			json.put("request", request);
			return new WeiboException(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
