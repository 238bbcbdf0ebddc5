/*
 * Looks up the telephony service once, in the constructor, and returns the device id from it. The
 * model name comes from Build.
 */
package com.ixneto.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

public class DeviceInfo {
	TelephonyManager tm;
	public DeviceInfo(Context context){
		tm=(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
	//获取手机唯一标示
	public String getDeviceId(){
		return tm.getDeviceId();
	}
	//获取手机型号
	public String getModel(){
		return Build.MODEL;
	}
}
