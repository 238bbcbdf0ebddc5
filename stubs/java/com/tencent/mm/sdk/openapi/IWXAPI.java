/* Stand-in for the WeChat SDK's IWXAPI, so the app runs here: registering the app and sending a
 * share request. */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean sendReq(SendMessageToWX.Req req);
}
