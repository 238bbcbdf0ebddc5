/* Stand-in helper for the Sina Weibo SDK stand-ins, so the app runs here: reads the stand-in
 * account (sina.* keys) from /stubaccounts.properties on the class path. */
package com.sina.weibo.sdk;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StandInAccount {

	private static Properties props;

	private StandInAccount() {
	}

	/** The value of sina.<key> (uid, access_token, expires_in, nick, avatar). */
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
		return props.getProperty("sina." + key, "");
	}
}
