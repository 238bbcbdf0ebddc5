/* Stand-in for the WeChat SDK's WXWebpageObject, so the app runs here: the shared page's url. */
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {

	public String webpageUrl;
}
