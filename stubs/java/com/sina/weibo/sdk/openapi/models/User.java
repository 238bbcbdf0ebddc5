/* Stand-in for the Sina Weibo SDK's User model, so the app runs here: the profile fields the app
 * reads, parsed from a users/show JSON answer. */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String idstr;
	public String screen_name;
	public String avatar_large;
	public String profile_image_url;

	/** The user in the JSON text, or null when the text is not a JSON object. */
	public static User parse(String json) {
		if (json == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(json);
			User u = new User();
			u.id = o.optString("id", "");
			u.idstr = o.optString("idstr", "");
			u.screen_name = o.optString("screen_name", "");
			u.avatar_large = o.optString("avatar_large", "");
			u.profile_image_url = o.optString("profile_image_url", "");
			return u;
		} catch (JSONException e) {
			return null;
		}
	}
}
