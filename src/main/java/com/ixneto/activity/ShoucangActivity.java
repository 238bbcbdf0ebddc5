/*
 * Shows the list returned by the favorites_list_api endpoint for the stored uid, and lets a shake
 * flip Common.isYejian and restyle the screen. onCreate binds ShoucangAdapter to shoucang_listitem
 * and sends message 0. The handler for that message shows a progress dialog, fetches on a
 * background thread, then parses on the main thread through mHandler.post. Each non-null reply is
 * cached to a file named by the MD5 of the URL, and that file is read back when the request
 * returns null. Shake detection runs only between onResume and onStop, while the accelerometer
 * listener is registered.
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
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.view.ShoucangAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShoucangActivity extends Activity implements SensorEventListener {
	/**
	 * Backing list shared with the adapter. Rows are appended in place and the adapter is
	 * notified, so the list object must not be replaced. Each map holds the string keys imgurl,
	 * title and tid.
	 */
	List<Map<String, Object>> shoucang_listitem;
	ListView shoucang_list;
	ShoucangAdapter shoucangadapter;
	UserInfo userinfo;
	ProgressDialog dialog;
	/**
	 * -1 means no accelerometer sample has been taken since creation or the last toggle; the next
	 * sample becomes the baseline.
	 */
	long lasttime = -1;
	private SensorManager mSensorManager;

	/**
	 * Previous accelerometer reading, compared with the current one to measure how sharply the
	 * device moved.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	/**
	 * Built while the activity is constructed on the main thread, so runnables posted to it may
	 * touch the dialog, views and adapter.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:

				// Shown on the main thread before the worker starts, and dismissed in the runnable
				// posted back.
				dialog = ProgressDialog.show(ShoucangActivity.this, "",
						"加载中。。。");
				new Thread(new Runnable() {
					public void run() {
						final String result = HttpRequest.sendPostMessage(
								ShoucangActivity.this,
								JsonUtils.getShoucangListJson(userinfo
										.readUid()),
								"http://bbs.example/journal/favorites_list_api.php",
								"utf-8");
						// A non-null reply overwrites the cache file; a null reply falls back to
						// reading the cached copy.
						String httpresult = null;
						if (result != null) {
							httpresult = result;
							FileUtils
									.saveFile(
											Common.PATH
													+ "file/",
											MD5Utils.MD5("http://bbs.example/journal/favorites_list_api.php"),
											result);
						} else {
							httpresult = FileUtils
									.readFile(
											Common.PATH
													+ "file/",
											MD5Utils.MD5("http://bbs.example/journal/favorites_list_api.php"));
						}
						final String s = httpresult;
						mHandler.post(new Runnable() {
							public void run() {
								dialog.dismiss();
								if (s != null) {
									try {
										JSONObject json = new JSONObject(s);
										// Only a msg of 1 fills the list. If a JSONException hits
										// part way through, the rows already added stay, and the
										// catch notifies the adapter so they still show.
										if (json.getInt("msg") == 1) {
											JSONArray data = new JSONArray(
													json.getString("data"));
											for (int i = 0; i < data.length(); i++) {
												JSONObject datajson = new JSONObject(
														data.getString(i));
												HashMap<String, Object> map = new HashMap<String, Object>();
												map.put("imgurl",
														datajson.getString("imgurl"));
												map.put("title",
														datajson.getString("title"));
												map.put("tid", datajson.getString("tid"));
												shoucang_listitem.add(map);
											}
											shoucangadapter
													.notifyDataSetChanged();
										}

									} catch (JSONException e) {
										e.printStackTrace();
										shoucangadapter.notifyDataSetChanged();
									}

								}
							}
						});
					}
				}).start();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wodeshoucang);
		userinfo = new UserInfo(this);
		shoucang_list = (ListView) findViewById(R.id.shoucang_list);
		shoucang_listitem = new ArrayList<Map<String, Object>>();
		shoucangadapter = new ShoucangAdapter(this, shoucang_listitem);
		shoucang_list.setAdapter(shoucangadapter);
		ChangeTheme.ListDivider(this, shoucang_list, Common.isYejian);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		mHandler.sendEmptyMessage(0);
		ChangeYejian();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(
				this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);

		// Common.isLockyaoyiyao is a shared static flag, so it is cleared on each resume to let a
		// shake act right away.
		Common.isLockyaoyiyao = false;
	}

	@Override
	protected void onStop() {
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

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent event) {
		if (Common.isYaoyiyao) {
			int sensorType = event.sensor.getType();
			float[] values = event.values;
			float x = values[0];
			float y = values[1];
			float z = values[2];
			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// The first sample only records the baseline, because the elapsed-time test below
				// then fails for it.
				if (lasttime == -1) {
					lasttime = System.currentTimeMillis();
					lastX = x;
					lastY = y;
					lastZ = z;
				}
				long curTime = System.currentTimeMillis();
				// Samples within 10 ms of the last accepted one are ignored.
				if ((curTime - lasttime) > 10) {
					lasttime = curTime;
					float deltaX = x - lastX;
					float deltaY = y - lastY;
					float deltaZ = z - lastZ;
					lastX = x;
					lastY = y;
					lastZ = z;
					// 摇一摇切换夜间模式
					if (Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ
							* deltaZ) >= 8 && Common.isLockyaoyiyao == false) {
						// The lock stops further shakes from toggling until the delayed runnable
						// clears it 2000 ms later. Setting lasttime to -1 makes the next sample a
						// fresh baseline.
						Common.isLockyaoyiyao = true;
						if (Common.isYejian) {
							Common.isYejian = false;
						} else {
							Common.isYejian = true;
						}
						ChangeYejian();
						shoucangadapter.notifyDataSetChanged();
						lasttime = -1;
						mHandler.postDelayed(new Runnable() {

							@Override
							public void run() {
								Common.isLockyaoyiyao = false;
							}
						}, 2000);
					}
				}
			}
		}
	}

	/**
	 * Restyles the title bar, list divider and list layout from Common.isYejian; called at
	 * creation and after each shake toggle.
	 */
	public void ChangeYejian() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.shoucang_title);
		ChangeTheme.Daohang(title, Common.isYejian);
		ChangeTheme.ListDivider(this, shoucang_list, Common.isYejian);
		ChangeTheme.listLayoutStyle(shoucang_list, Common.isYejian);
	}
}
