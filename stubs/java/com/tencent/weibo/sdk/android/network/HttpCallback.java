/* Stand-in for the Tencent Weibo SDK's HttpCallback, so the app runs here: the API answer
 * callback the app implements (it receives a ModelResult). */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	void onResult(Object object);
}
