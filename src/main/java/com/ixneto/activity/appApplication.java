/*
 * Keeps a single MainActivity.MyHandler reachable app-wide; getHandler returns null until
 * setHandler has stored one.
 */
package com.ixneto.activity;

import android.app.Application;

public class appApplication extends Application {

	private MainActivity.MyHandler mhandler;

	public void setHandler(MainActivity.MyHandler mhandler) {
		this.mhandler = mhandler;
	}

	public MainActivity.MyHandler getHandler() {
		return this.mhandler;
	}

}
