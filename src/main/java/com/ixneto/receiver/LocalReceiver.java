/*
 * Starts LocalService when the device finishes booting or the user unlocks it, provided the
 * tuisong preference is on and the service is not already listed as running.
 */
package com.ixneto.receiver;

import java.util.List;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixneto.service.LocalService;
import com.ixneto.utils.SaveUserMsg;

public class LocalReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing preference reads as true, so push is on by default.
		if (new SaveUserMsg(context).readbool("tuisong", true)) {
			if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
					|| intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
				if (!isServiceRunning(context)){
					Intent  service = new Intent(context,LocalService.class);
					context.startService(service);
				}
			}
		}
		Log.e("ixneto", intent.getAction());
	}
	
	
	private boolean isServiceRunning(Context mContext){
		ActivityManager activityManager = (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		if(!(serviceList.size()>0)) {
			return false;
		}
		for(int i=0; i<serviceList.size(); i++){
			// Detection relies on this literal class name. If LocalService is renamed or moved
			// without updating it, the check fails and each broadcast starts the service again,
			// which starts another polling thread.
			if(serviceList.get(i).service.getClassName().equals("com.ixneto.service.LocalService")){
				return true;
			}
		}
		return false;
	}

}
