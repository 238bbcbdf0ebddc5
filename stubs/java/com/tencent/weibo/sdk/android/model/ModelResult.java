/* Stand-in for the Tencent Weibo SDK's ModelResult, so the app runs here: carries the answer text
 * (JSON) of an API call. */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final Object obj;

	public ModelResult(Object obj) {
		this.obj = obj;
	}

	public Object getObj() {
		return obj;
	}
}
