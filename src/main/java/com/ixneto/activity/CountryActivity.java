/*
 * Shows the countries of Common.myCountry as a checkable list, ticks the ones the server says this
 * user already follows, and flips the night flag when the phone is shaken. onCreate builds one map
 * per country, hands the list to CountryListAdapter and sends message 0, whose worker thread posts
 * the user id and applies the reply back on the main thread. The back key only leaves once
 * Common.countryId is non-empty. The accelerometer listener is registered in onResume and removed
 * in onPause and onStop.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.SaveUserMsg;
import com.ixneto.view.CountryListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryActivity extends Activity implements SensorEventListener {

	CountryListAdapter listadapter;

	/**
	 * One map per country, in the order of Common.myCountry, with keys name, flag and ischecked;
	 * the server reply addresses rows by this position.
	 */
	List<Map<String, Object>> list;

	/**
	 * Time of the last accepted accelerometer sample; -1 means there is no baseline, so the next
	 * sample only becomes the new reference.
	 */
	long lasttime = -1;

	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private SensorManager mSensorManager;
	private appApplication myapp = null;
	private MainActivity.MyHandler mainhandler = null;

	private ProgressDialog dialog;

	private UserInfo userinfo;
	private SaveUserMsg usermsg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.country);

		// Stays false unless the server reply holds a saved selection; the back key reads it to
		// decide whether to persist firstlogin.
		Common.isSelectCountry = false;

		myapp = (appApplication) this.getApplication();
		mainhandler = myapp.getHandler();
		userinfo = new UserInfo(this);
		usermsg = new SaveUserMsg(CountryActivity.this);

		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

		list = new ArrayList<Map<String, Object>>();

		for (int i = 0; i < Common.myCountry.length; i++) {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("name", Common.myCountry[i]);
			map.put("flag", Common.myCountry_ic[i]);
			map.put("ischecked", false);
			list.add(map);
		}

		listadapter = new CountryListAdapter(this, list, mainhandler, usermsg);
		ListView country_list = (ListView) findViewById(R.id.country_list);
		country_list.setAdapter(listadapter);

		ChangeYejian();
		// The load starts after the list is shown, so rows appear unchecked first and are ticked
		// when the reply arrives.
		handler.sendEmptyMessage(0);
	}

	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog = ProgressDialog.show(CountryActivity.this, "", "加载中。。。");
				new Thread(new Runnable() {
					public void run() {
						// Runs on the worker thread; the reply is handled through handler.post
						// because the dialog and adapter may only be touched on the main thread.
						final String result = HttpRequest.sendPostMessage(
								CountryActivity.this, JsonUtils
										.CountryJson(userinfo.readUid()),
								"http://bbs.newsapp.example/journal/country_selected_api.php",
								"utf-8");
						System.out.println("country===" + result);
						handler.post(new Runnable() {

							public void run() {
								dialog.dismiss();
								try {
									// A null result, a msg other than 1 or an empty data array
									// leave every row unchecked; a JSON error is only printed.
									if (result != null) {
										JSONObject json = new JSONObject(result);
										int msg = json.getInt("msg");
										if (msg == 1) {
											JSONArray data = new JSONArray(
													json.getString("data"));
											if (data.length() > 0) {
												String country = data
														.getJSONObject(0)
														.getString("country");
												// The first record's country field holds
												// comma-separated country ids, for example "1,3".
												String[] array_country = country
														.split(",");

												if (!country.equals("")) {
													Common.isSelectCountry = true;
													listadapter
															.selectcountry(array_country);

													// Ids are 1-based positions in Common.myCountry, so
													// "1,3" ticks rows 0 and 2.
													for (int i = 0; i < array_country.length; i++) {
														list.get(
																Integer
																		.parseInt(array_country[i]) - 1)
																.put("ischecked",
																		true);

													}
												}
												listadapter
														.notifyDataSetChanged();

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

	/**
	 * Returning true for the back key keeps the screen open while the dialog asks for at least one
	 * country; other keys get the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!Common.countryId.equals("")) {
				// The firstlogin flag is saved as false only when a saved selection was loaded
				// from the server.
				if (Common.isSelectCountry) {
					Common.isFirstLogin = false;
					usermsg.save("firstlogin", Common.isFirstLogin);
				}
				this.finish();
			} else {
				new AlertDialog.Builder(CountryActivity.this).setMessage("请至少关注一个国家")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}

		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;

	}

	@Override
	protected void onPause() {
		mSensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shakes are sensed only while the screen is in front; clearing the lock lets a new visit
		// react at once.
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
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

	@Override
	public void onSensorChanged(SensorEvent event) {

		// All shake handling is skipped unless Common.isYaoyiyao is set.
		if (Common.isYaoyiyao) {
			// sensor类型
			int sensorType = event.sensor.getType();
			float values[] = event.values;

			float x = values[0]; // x轴方向的重力加速度，向右为正
			float y = values[1]; // y轴方向的重力加速度，向前为正
			float z = values[2]; // z轴方向的重力加速度，向上为正

			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				// 现在检测时间
				if (lasttime == -1) {
					lasttime = System.currentTimeMillis();
					lastX = x;
					lastY = y;
					lastZ = z;
				}

				long currentTime = System.currentTimeMillis();
				// 两次检测的时间间隔
				long gapTime = (currentTime - lasttime);
				// 判断是否达到了检测时间间隔
				if (gapTime > 10) {
					// 现在的时间变成last时间
					lasttime = currentTime;

					// 获得x,y,z坐标的变化值
					float deltaX = x - lastX;
					float deltaY = y - lastY;
					float deltaZ = z - lastZ;

					// 将现在的坐标变成last坐标
					lastX = x;
					lastY = y;
					lastZ = z;

					// The length of the change between two samples: deltas (6, 5, 2) give
					// sqrt(65), about 8.06, which reaches the threshold of 8.
					double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
							+ deltaZ * deltaZ);

					if (speed >= 8) {
						// The lock lets one shake toggle only once; the runnable posted 2000 ms
						// later releases it, and lasttime = -1 makes the next sample a fresh
						// baseline.
						if (!Common.isLockyaoyiyao) {
							Common.isLockyaoyiyao = true;
							// 执行摇动后，响应的操作
							if (Common.isYejian) {
								Common.isYejian = false;
							} else {
								Common.isYejian = true;
							}
							listadapter.notifyDataSetChanged();
							lasttime = -1;

							handler.postDelayed(new Runnable() {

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
	}
	/**
	 * Applies the current night flag to the title bar.
	 */
	public void ChangeYejian() {
		RelativeLayout country_title = (RelativeLayout) findViewById(R.id.country_title);
		ChangeTheme.Daohang(country_title, Common.isYejian);
	}
}
