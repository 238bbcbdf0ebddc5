/* Stand-in for the Sina Weibo SDK's RequestListener, so the app runs here: the open API
 * callbacks the app implements. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
