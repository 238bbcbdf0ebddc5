/* Stand-in for the Sina Weibo SDK's StatusesAPI, so the app runs here: update keeps the posted
 * text in POSTED (for tests) and answers synchronously with the new status for the stand-in
 * account's token; an invalid token or empty text gets onWeiboException. */
package com.sina.weibo.sdk.openapi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

	/** Every text posted with a valid token, oldest first. */
	public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

	private static long nextId = 4000000000000001L;

	private final Oauth2AccessToken token;

	public StatusesAPI(Oauth2AccessToken token) {
		this.token = token;
	}

	public void update(String content, String lat, String lon, RequestListener listener) {
		if (!UsersAPI.validToken(token)) {
			listener.onWeiboException(UsersAPI.error("invalid_access_token", 21332, "/2/statuses/update.json"));
			return;
		}
		if (content == null || content.trim().length() == 0) {
			listener.onWeiboException(UsersAPI.error("content is null!", 20008, "/2/statuses/update.json"));
			return;
		}
		POSTED.add(content);
		String answer;
		try {
			JSONObject status = new JSONObject();
			status.put("id", newId());
			status.put("text", content);
			status.put("user", UsersAPI.profile());
			answer = status.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		listener.onComplete(answer);
	}

	private static synchronized long newId() {
		return nextId++;
	}
}
