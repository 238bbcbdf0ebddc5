/*
 * Shows the comments for the item whose nid arrives in the starting intent, and lets the user open
 * a writing screen from the bottom bar. loadPinglun builds the layout, an empty list and adapter,
 * applies the theme and sends message 0. The handler then shows a progress dialog while a worker
 * thread posts the request. That thread caches the response under the MD5 of the URL plus the nid,
 * or reads that cache when the request returns null, and hands the text back to the main thread
 * for parsing. Writing needs Common.isSinaLogin or Common.isTecentLogin, otherwise the login
 * screen opens, and a return from the writing screen clears and reloads the list. A shake seen by
 * the accelerometer flips Common.isYejian and restyles the list, with a two-second lock.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.view.PinglunItemAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PinglunActivity extends Activity implements View.OnClickListener,
		SensorEventListener {
	/**
	 * Back reloads the list instead of leaving only when page is WRITEDIANPING_PAGE. loadPinglun
	 * sets it to PINGLUN_PAGE.
	 */
	private int page=0;
	ProgressDialog dialog;// 进度条
	ListView pinglunlist;
	PinglunItemAdapter pinglunadapter;
	/**
	 * Rows backing pinglunadapter; each map holds the nid plus headurl, nick, date, pid, pinfo,
	 * zan and uid.
	 */
	private List<Map<String, Object>> mylist;

	/*yao yi yao */ 
	long lasttime=-1;
	private SensorManager mSensorManager;
	private float lastX = 0.0f;
	private float lastY = 0.0f;
	private float lastZ = 0.0f;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadPinglun();
	}

	/**
	 * Runs from onCreate and from Back when page is WRITEDIANPING_PAGE. Each call replaces the
	 * content view and creates a new list and adapter, so rows loaded earlier are dropped before
	 * the new load starts.
	 */
	public void loadPinglun() {
		setContentView(R.layout.pinglun);
		page=Common.PINGLUN_PAGE;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mylist=new ArrayList<Map<String, Object>>();
		pinglunlist = (ListView) findViewById(R.id.pinglun_list);		
		ChangeTheme.ListDivider(this, pinglunlist, Common.isYejian);
		
		pinglunadapter=new PinglunItemAdapter(this, mylist);
		pinglunlist.setAdapter(pinglunadapter);
		
		RelativeLayout writedianping=(RelativeLayout)findViewById(R.id.pinglun_bottom);
		writedianping.setOnClickListener(this);		
		
		ChangeYejian();		
		/*加载数据*/
		mHandler.sendEmptyMessage(0);
	}

	/**
	 * Passes this screen's nid to WritePinglunActivity under request code 1000, which
	 * onActivityResult uses to trigger a reload; the starting intent must carry extras, since
	 * getString is called on getExtras() directly.
	 */
	public void loadWritePinglun() {
		if(Common.isSinaLogin||Common.isTecentLogin){
			Intent pinglunintent=getIntent();		
			Intent writepinglunintent=new Intent();
			writepinglunintent.putExtra("nid", pinglunintent.getExtras().getString("nid"));
			writepinglunintent.setClass(this, WritePinglunActivity.class);
			startActivityForResult(writepinglunintent, 1000);
		}else{
			loadWeiboLogin();
		}
	}

	/**
	 * Started without a result, so coming back from login does not reload the list.
	 */
	public void loadWeiboLogin() {
		Intent intent = new Intent();
		intent.setClass(this, WeiboLoginActivity.class);
		startActivity(intent);		
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.pinglun_bottom:
			loadWritePinglun();
			break;
		}
	}

	/**
	 * Back is consumed and rebuilds the list only when page equals WRITEDIANPING_PAGE; every other
	 * key and state gets the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ifback = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (page == Common.WRITEDIANPING_PAGE) {
				loadPinglun();
				ifback = true;
			} else {
				ifback = super.onKeyDown(keyCode, event);
			}
		} else {
			ifback = super.onKeyDown(keyCode, event);
		}
		return ifback;
	}

	/**
	 * Lives on the main thread, so the runnable the worker posts through it can safely dismiss the
	 * dialog and change the adapter's list.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
					dialog = ProgressDialog.show(PinglunActivity.this, "","加载中。。。");						
					new Thread(new Runnable() {
						public void run() {
							Intent intent = getIntent();
							// Final so the posted runnable can store it in every row.
							final String nid = intent.getExtras().getString("nid");
							String result = HttpRequest.sendPostMessage(PinglunActivity.this,
											JsonUtils.getNewsPinglunJson(nid),
											"http://bbs.forum.example/journal/comments_list_api.php",
											"utf-8");
							String httpresult;
							// cache the response per news id, or fall back to the cached copy when offline
							if (result != null) {
								httpresult = result;
								FileUtils.saveFile(Common.PATH + "file/",
										MD5Utils.MD5("http://bbs.forum.example/journal/comments_list_api.php")+nid,	result);
							} else {
								httpresult = FileUtils.readFile(Common.PATH+ "file/",
										MD5Utils.MD5("http://bbs.forum.example/journal/comments_list_api.php")+nid);
							}
							final String response = httpresult;
							mHandler.post(new Runnable() {
								public void run() {
									dialog.dismiss();
									try {
										if (response != null) {
											JSONObject jsonObject = new JSONObject(
													response);
											// Rows are added only when msg is 1; a null response
											// or another msg value leaves the list as it was.
											if (jsonObject.getInt("msg") == 1) {
												JSONArray pinglunarray = new JSONArray(
														jsonObject.getString("data"));
												for (int i = 0; i < pinglunarray.length(); i++) {
													JSONObject pinglunjson = new JSONObject(
															pinglunarray.getString(i));																									
													Map<String, Object> map=new HashMap<String, Object>();
													map.put("nid", nid);
													map.put("headurl", pinglunjson.getString("headurl"));
													map.put("nick", pinglunjson.getString("nick"));
													map.put("date", pinglunjson.getString("date"));
												    map.put("pid", pinglunjson.getString("pid"));
												    map.put("pinfo", pinglunjson.getString("pinfo"));
												    // The JSON field zans is stored under the key zan,
												    // and userid under uid.
												    map.put("zan", pinglunjson.getString("zans"));
												    map.put("uid", pinglunjson.getString("userid"));
												    mylist.add(map);
												}
												pinglunadapter.notifyDataSetChanged();
											}
										}
									} catch (JSONException e) {
										// A missing field ends the loop early; rows added before
										// it stay and are shown by this notify.
										e.printStackTrace();
										pinglunadapter.notifyDataSetChanged();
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
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code, including a cancel, reloads; the list is cleared first because the load
		// only appends.
		if(requestCode==1000){
			mylist.clear();
			mHandler.sendEmptyMessage(0);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	// shaking the device toggles night mode
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(Common.isYaoyiyao){
		int sensorType = event.sensor.getType();
		float[] values = event.values;
		float x=values[0];
		float y=values[1];
		float z=values[2];
		if(sensorType == Sensor.TYPE_ACCELEROMETER){
		// The first sample after start or after a toggle only records the baseline, and the gap
		// test below normally skips it.
		if(lasttime==-1){
		lasttime=System.currentTimeMillis();
		lastX=x; lastY=y; lastZ=z;
		}
		long curTime = System.currentTimeMillis();
		// Samples closer than 10 ms to the last measured one are ignored and leave the baseline in
		// place.
		if ((curTime - lasttime) > 10) { 
		lasttime=curTime;
		float deltaX = x - lastX; 
		float deltaY = y - lastY; 
		float deltaZ = z - lastZ; 
		// For example, deltas of 3, 4 and 7 give sqrt(74) ≈ 8.6, which reaches the threshold of 8
		// and toggles.
		lastX=x; lastY=y; lastZ=z; double speed=Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
		// The shared lock stops a continued shake from toggling back until the delayed runnable
		// clears it after 2000 ms.
		if(speed>=8&&!Common.isLockyaoyiyao){
		Common.isLockyaoyiyao=true;
			if(Common.isYejian){Common.isYejian=false;
			}else{Common.isYejian=true;}
		ChangeYejian();
		pinglunadapter.notifyDataSetChanged();
		// Forces a fresh baseline so the next comparison does not use the reading taken during the
		// shake.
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
		// Resets the shared lock on each resume so a shake counts here immediately.
		Common.isLockyaoyiyao = false;
	}

	@Override
	protected void onStop() {
		// Keeps shakes from toggling the theme while the screen is not visible; onResume registers
		// again.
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

    /**
     * Restyles the title bar, divider and list for Common.isYejian; the list must already exist,
     * so it runs after pinglunlist is set in loadPinglun.
     */
    public void ChangeYejian() {
    	ChangeTheme.Daohang((RelativeLayout) findViewById(R.id.pinglun_title), Common.isYejian);
    	ChangeTheme.ListDivider(this, pinglunlist, Common.isYejian);
    	ChangeTheme.listLayoutStyle(pinglunlist, Common.isYejian);
    }
}
