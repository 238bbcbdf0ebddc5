/*
 * Polls a push endpoint every ten minutes and turns each returned item into a notification that
 * opens ShowLogoActivity with that item's id. ServiceThread sends message 0 to the handler on the
 * main thread, and the handler runs the POST on a new worker thread. The result is posted back to
 * the main thread for parsing and notifying. Each onStartCommand starts another loop thread, and
 * onDestroy restarts the service while tuisong is on.
 */
package com.ixneto.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixneto.activity.R;
import com.ixneto.activity.ShowLogoActivity;
import com.ixneto.common.UrlPath;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.DeviceInfo;
import com.ixneto.utils.SaveUserMsg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalService extends Service {
	private Intent intent;
	private PendingIntent contentIntent;
	private boolean isStart = false;
	private NotificationManager manager;
	private Notification notification;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public void onDestroy() {
		isStart = false;
		if (new SaveUserMsg(this).readbool("tuisong", true)){
			Intent service = new Intent(this,LocalService.class);
			startService(service);
		}
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		isStart = true;
		ServiceThread thread = new ServiceThread();
		thread.start();
		return super.onStartCommand(intent, flags, startId);
	}
	
	public class LocalBinder extends Binder{
		LocalService getService(){
			return LocalService.this;
		}
	}

	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String result = HttpRequest.sendPostMessage(getDeviceID(), UrlPath.Service_url, "utf-8");
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(result!=null){
										JSONObject jsonobj = new JSONObject(result);	
										// Items are handled only when msg is 1. A missing msg or a
										// non-JSON body throws a JSONException, which is caught
										// and drops the whole response.
										if(jsonobj.getInt("msg")==1){
											JSONArray jsonarray = jsonobj.getJSONArray("data");
											for(int i=0;i<jsonarray.length();i++){
												JSONObject jsonobj2 = new JSONObject(jsonarray.getString(i));
												// A missing title or newsid throws and ends the
												// loop, so later items in the same response are not
												// shown.
												showNotification(jsonobj2.get("title").toString(), jsonobj2.get("newsid").toString());
											}
										}
									}
									
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});

					}
				}).start();
				break;
			}
		}
	};
	
	class ServiceThread extends Thread{
		@Override
		public void run() {
			
			while(isStart){
				handler.sendEmptyMessage(0);
				try {
					// The interrupt is swallowed, so the loop ends only when isStart is false.
					// That is checked after each ten-minute sleep, so a thread can outlive
					// onDestroy by up to that long.
					Thread.sleep(600000);//600000=10分钟
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	//显示 通知
		public void showNotification(String title,String tid) {
			notification = new Notification(R.drawable.icon192, "示例资讯", System.currentTimeMillis());
			intent = new Intent(getApplicationContext(), ShowLogoActivity.class);
			
			intent.putExtra("tuisong_id", tid);  
			// Every call uses request code 100 with FLAG_UPDATE_CURRENT and notify id 100. Each
			// call therefore replaces the previous notification and its tuisong_id, so only the
			// last item of a batch stays visible.
			contentIntent = PendingIntent.getActivity(getApplicationContext(), 100, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notification.setLatestEventInfo(getApplicationContext(), "示例资讯", title, contentIntent);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			manager.notify(100, notification);
		}
		
		/**
		 * Builds the POST body {"dev_id": id} and returns null if building the JSON fails.
		 */
		public String getDeviceID(){
			String dev = null;
			JSONObject jsonobj = new JSONObject();
			try {
				jsonobj.put("dev_id", new DeviceInfo(LocalService.this).getDeviceId());
				dev = jsonobj.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return dev;
		}
		
}
