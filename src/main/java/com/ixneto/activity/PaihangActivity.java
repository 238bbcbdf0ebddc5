/*
 * Shows a list of hot items fetched by an HTTP POST, and flips the shared Common.isYejian theme
 * flag when the accelerometer reports a shake. onCreate builds an empty list and adapter, applies
 * the theme, then sends message 0. The handler shows a progress dialog and starts a worker thread.
 * That thread posts the request, then either saves a successful response to a file named from the
 * MD5 of the URL or reads that file back when the request returns null, and finally hands the text
 * to the handler's thread for parsing. The sensor listener is registered in onResume and removed
 * in onStop.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.view.HotAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaihangActivity extends Activity implements SensorEventListener{
	/**
	 * Time of the last accelerometer sample that was measured; -1 means there is no baseline yet,
	 * so the next sample becomes the baseline.
	 */
	long lasttime=-1;
	private SensorManager mSensorManager;
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private float lastZ = 0.0f;

	private ProgressDialog dialog;//进度条

	ListView remen_list;
	/**
	 * Rows backing hotadapter; the load appends maps keyed imgurl, title, memo and tid, then
	 * notifies the adapter.
	 */
	List<Map<String, Object>> hot_listitem;
	HotAdapter hotadapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.remenpaihang);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		remen_list=(ListView)findViewById(R.id.remenpaihang_list);
		hot_listitem=new ArrayList<Map<String, Object>>();
		hotadapter=new HotAdapter(this, hot_listitem);
		remen_list.setAdapter(hotadapter);
		/*Changestyle*/
		ChangeYejian();	
		/*加载数据*/
		mHandler.sendEmptyMessage(0);
	}
	
	/**
	 * Reapplies the theme chosen by Common.isYejian to the root layout, list divider, title bar
	 * and list; called at creation and after each shake toggle.
	 */
	public void ChangeYejian() {
		ChangeTheme.LayoutStyle((RelativeLayout)findViewById(R.id.remenpaihang), Common.isYejian);
		ChangeTheme.ListDivider(this, remen_list, Common.isYejian);		
		ChangeTheme.Daohang((RelativeLayout)findViewById(R.id.remenpaihang_title), Common.isYejian);
		ChangeTheme.listLayoutStyle(remen_list, Common.isYejian);		
	}
	
	/**
	 * Created on the main thread, so its messages and posted runnables run there; the worker
	 * thread posts back through it before touching the dialog or the adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:				
					dialog =	ProgressDialog.show(PaihangActivity.this, "","加载中。。。");				
					new Thread(	new Runnable() {
						public void run() {							
							String result = HttpRequest.sendPostMessage(
							PaihangActivity.this,JsonUtils.getHotListJson(),
							"http://bbs.forum.example/journal/hot_api.php", "utf-8");
							String httpresult;
							// cache the response, or fall back to the cached copy when offline
							if (result != null) {
								httpresult = result;
								FileUtils.saveFile(Common.PATH + "file/",
										MD5Utils.MD5("http://bbs.forum.example/journal/hot_api.php"), result);
							} else {
								httpresult = FileUtils.readFile(Common.PATH + "file/",
										MD5Utils.MD5("http://bbs.forum.example/journal/hot_api.php"));
							}							
							// Copied into a final local so the posted runnable can capture it.
							final String response = httpresult;							
							mHandler.post(new Runnable() {
								public void run() {	
									dialog.dismiss();	
									try {
										if (response != null) {
											JSONObject jsonObject = new JSONObject(
													response);
											// Rows are added only when msg is 1; a null response
											// or any other msg value leaves the list unchanged.
											if (jsonObject.getInt("msg") == 1) {
												JSONArray hotarray=new JSONArray(jsonObject.getString("data"));		
												 for (int i = 0; i < hotarray.length(); i++) {
													 // A missing field throws JSONException and ends the
													 // loop; rows already added stay and are shown.
													 JSONObject hotjson=new JSONObject(hotarray.getString(i));
													 Map<String, Object> map=new HashMap<String, Object>();
													 map.put("imgurl", hotjson.getString("imgurl"));
													 map.put("title", hotjson.getString("title"));
													 map.put("memo", hotjson.getString("memo"));
													 map.put("tid", hotjson.getString("tid")); 												 
													 hot_listitem.add(map);													
												}
												 hotadapter.notifyDataSetChanged();	
										}
									}
									} catch (JSONException e) {
										e.printStackTrace();
										hotadapter.notifyDataSetChanged();
									}									
								}
							});
						}
					}).start();
				break;
			}
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
	
	// shaking the device toggles night mode
	public void onSensorChanged(SensorEvent event) {
	if(Common.isYaoyiyao){
	int sensorType = event.sensor.getType();
	float[] values = event.values;
	float x=values[0];
	float y=values[1];
	float z=values[2];
	if(sensorType == Sensor.TYPE_ACCELEROMETER){
	// The first sample after start or after a toggle only sets the baseline; because curTime is
	// read right after, the 10 ms gap test below normally fails for it.
	if(lasttime==-1){
	lasttime=System.currentTimeMillis();
	lastX=x; lastY=y; lastZ=z;
	}
	long curTime = System.currentTimeMillis();
	// Samples within 10 ms of the last measured one are skipped and do not move the baseline.
	if ((curTime - lasttime) > 10) { 
	lasttime=curTime;
	float deltaX = x - lastX; 
	float deltaY = y - lastY; 
	float deltaZ = z - lastZ; 
	// speed is the length of the change vector. For example, deltas of 4, 4 and 6 give sqrt(68) ≈
	// 8.25, which passes the threshold of 8.
	lastX=x; lastY=y; lastZ=z; double speed=Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
	// Setting the shared lock blocks further toggles until the delayed runnable clears it 2000 ms
	// later.
	if(speed>=8&&!Common.isLockyaoyiyao){
	Common.isLockyaoyiyao=true;
		if(Common.isYejian){Common.isYejian=false;
		}else{Common.isYejian=true;}
	ChangeYejian();
	hotadapter.notifyDataSetChanged();
	// Drops the baseline so the next sample starts fresh instead of being compared with the
	// reading taken during the shake.
	lasttime=-1;
	mHandler.postDelayed(new Runnable(){@Override public void run() {
	Common.isLockyaoyiyao=false; }}, 2000);}}
	}
	}
	}
	
	@Override
	protected void onResume() {		
		super.onResume();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_NORMAL);
		// Resets the shared lock each time this screen resumes, so a shake is accepted here at
		// once.
		Common.isLockyaoyiyao = false;
	}

	@Override
	protected void onStop() {
		// No toggles happen while the screen is hidden; onResume registers the listener again.
		mSensorManager.unregisterListener(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// A load still running when the screen closes must not leave its dialog behind.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroy();
	}
}
