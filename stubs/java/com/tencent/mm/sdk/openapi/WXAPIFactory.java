/* Stand-in for the WeChat SDK's WXAPIFactory, so the app runs here: its IWXAPI accepts every
 * request and keeps the last one in lastRequest (for tests); nothing leaves the device. */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

	/** The last request passed to sendReq by any IWXAPI from this factory, or null. */
	public static volatile SendMessageToWX.Req lastRequest;

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				lastRequest = req;
				return true;
			}
		};
	}
}
