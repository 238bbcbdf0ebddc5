/*
 * Reports the current connection kind as one of three int constants. It asks ConnectivityManager
 * about the mobile network first, then the wifi network.
 */
package com.ixneto.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {

	public static final int NONE = 0;
	public static final int WIFI = 1;
	public static final int MOBILE = 2;

	public static int getNetworkState(Context context) {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// devices without a mobile or wifi radio return null here
		NetworkInfo mobileInfo = connManager.getNetworkInfo(
				ConnectivityManager.TYPE_MOBILE);
		// Mobile is checked first, so a device with both mobile and wifi connected or connecting
		// reports MOBILE.
		if (mobileInfo != null) {
			NetworkInfo.State mobile = mobileInfo.getState();
			if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
				return MOBILE;
			}
		}
		NetworkInfo wifiInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (wifiInfo != null) {
			NetworkInfo.State wifi = wifiInfo.getState();
			if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
				return WIFI;
			}
		}
		// Also returned when both lookups give null.
		return NONE;
	}
}
