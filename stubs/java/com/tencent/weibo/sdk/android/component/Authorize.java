/* Stand-in for the Tencent Weibo SDK's Authorize screen, so the app runs here: signs in the
 * stand-in account from /stubaccounts.properties at once (saves ACCESS_TOKEN, OPEN_ID and
 * EXPIRES_IN through Util), then finishes with RESULT_OK. */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

import stubaccounts.StandInAccount;
import com.tencent.weibo.sdk.android.api.util.Util;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Util.saveSharePersistent(this, "ACCESS_TOKEN", StandInAccount.get("tencent.access_token"));
		Util.saveSharePersistent(this, "OPEN_ID", StandInAccount.get("tencent.openid"));
		Util.saveSharePersistent(this, "EXPIRES_IN", StandInAccount.get("tencent.expires_in"));
		setResult(RESULT_OK);
		finish();
	}
}
