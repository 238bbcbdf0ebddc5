/* Stand-in for the Tencent Weibo SDK's WeiboAPI, so the app runs here: addWeibo keeps the posted
 * text in POSTED (for tests) and answers synchronously with the new post's id for the stand-in
 * account's token; a wrong token or empty text gets an error answer without "data". */
package com.tencent.weibo.sdk.android.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	/** Every text posted with a valid token, oldest first. */
	public static final List<String> POSTED = Collections.synchronizedList(new ArrayList<String>());

	private static long nextId = 200000000000001L;

	private final AccountModel account;

	public WeiboAPI(AccountModel account) {
		this.account = account;
	}

	public void addWeibo(Context context, String content, String format, double longitude, double latitude,
			int syncFlag, int compatibleFlag, HttpCallback callback, Class<?> cls, int resultType) {
		if (!UserAPI.validToken(account)) {
			callback.onResult(UserAPI.error(36, "invalid access token"));
			return;
		}
		if (content == null || content.trim().length() == 0) {
			callback.onResult(UserAPI.error(4, "content is empty"));
			return;
		}
		POSTED.add(content);
		try {
			JSONObject data = new JSONObject();
			data.put("id", String.valueOf(newId()));
			data.put("time", System.currentTimeMillis() / 1000);
			callback.onResult(UserAPI.ok(data));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	private static synchronized long newId() {
		return nextId++;
	}
}
