/* Stand-in for the Tencent Weibo SDK's UserAPI, so the app runs here: getUserInfo answers
 * synchronously with the stand-in account's profile (from /stubaccounts.properties) for its own
 * token; any other token gets an error answer without "data". */
package com.tencent.weibo.sdk.android.api;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Context;

import stubaccounts.StandInAccount;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class UserAPI {

	private final AccountModel account;

	public UserAPI(AccountModel account) {
		this.account = account;
	}

	public void getUserInfo(Context context, String format, HttpCallback callback, Class<?> cls, int resultType) {
		if (!validToken(account)) {
			callback.onResult(error(36, "invalid access token"));
			return;
		}
		try {
			JSONObject data = new JSONObject();
			data.put("nick", StandInAccount.get("tencent.nick"));
			data.put("head", StandInAccount.get("tencent.head"));
			data.put("openid", StandInAccount.get("tencent.openid"));
			data.put("name", StandInAccount.get("tencent.name"));
			callback.onResult(ok(data));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static boolean validToken(AccountModel a) {
		String t = a == null ? null : a.getAccessToken();
		return t != null && t.length() > 0 && t.equals(StandInAccount.get("tencent.access_token"));
	}

	static ModelResult ok(JSONObject data) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("ret", 0);
		json.put("errcode", 0);
		json.put("msg", "ok");
		json.put("data", data);
		return new ModelResult(json.toString());
	}

	/** An error answer; it has no "data", so reading "data" throws JSONException. */
	static ModelResult error(int errcode, String msg) {
		try {
			JSONObject json = new JSONObject();
			json.put("ret", 3);
			json.put("errcode", errcode);
			json.put("msg", msg);
			return new ModelResult(json.toString());
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
