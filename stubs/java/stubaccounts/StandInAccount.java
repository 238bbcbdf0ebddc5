/* Stand-in helper for the Sina and Tencent Weibo SDK stand-ins, so the app runs here: reads the
 * stand-in accounts from /stubaccounts.properties on the class path. */
package stubaccounts;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class StandInAccount {

	private static Properties props;

	private StandInAccount() {
	}

	/** The value of a key: sina.uid, sina.access_token, tencent.openid, tencent.APP_KEY and so on. */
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
		return props.getProperty(key, "");
	}
}
