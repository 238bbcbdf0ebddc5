/* Stand-in for the Sina Weibo SDK's ErrorInfo model, so the app runs here: reads an error JSON
 * ({"error":..., "error_code":..., "request":...}); parse never throws. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error = "";
	public String error_code = "";
	public String request = "";

	/** Never null: text that is not a JSON object becomes the error itself. */
	public static ErrorInfo parse(String json) {
		ErrorInfo info = new ErrorInfo();
		if (json == null) {
			return info;
		}
		try {
			JSONObject o = new JSONObject(json);
			info.error = o.optString("error", "");
			info.error_code = o.optString("error_code", "");
			info.request = o.optString("request", "");
		} catch (JSONException e) {
			info.error = json;
		}
		return info;
	}

	@Override
	public String toString() {
		return "error: " + error + ", error_code: " + error_code + ", request: " + request;
	}
}
