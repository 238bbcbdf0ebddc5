/* Stand-in helper for the Tencent Weibo SDK stand-ins, so the app runs here: reads the stand-in
 * account (tencent.* keys) from /stubaccounts.properties on the class path. */
package com.tencent.weibo.sdk.android;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StandInAccount {

	private static Properties props;

	private StandInAccount() {
	}

	/** The value of tencent.<key> (openid, access_token, expires_in, nick, name, head, APP_KEY, APP_KEY_SEC). */
	public static synchronized String get(String key) {
		if (props == null) {
			Properties p = new Properties();
			try (InputStream in = StandInAccount.class.getResourceAsStream("/stubaccounts.properties")) {
				if (in == null) {
					throw new IllegalStateException("/stubaccounts.properties is not on the class path");
				}
				p.load(in);
			} catch (IOException e) {
				throw new IllegalStateException("cannot read /stubaccounts.properties", e);
			}
			props = p;
		}
		return props.getProperty("tencent." + key, "");
	}
}
