/*
 * Shows a list of forum sections fetched by an HTTP POST, and flips between day and night styling
 * when the phone is shaken. onCreate hands an empty list to the adapter and queues message 0 on
 * mHandler, which shows a progress dialog and starts a worker thread. That thread sends the
 * request, caches a non-null reply or falls back to the cached copy, and posts the parsing back to
 * mHandler, which fills the list and refreshes the adapter. The accelerometer listener lives from
 * onResume to onStop; a shake toggles the static Common.isYejian flag, restyles the views and
 * holds the shared Common.isLockyaoyiyao lock for two seconds.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.view.LanmuAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanmuActivity extends Activity implements SensorEventListener {

	ListView lanmu_list;
	LanmuAdapter lanmuadapter;
	/**
	 * The same list object is given to the adapter, so rows appear only after they are added here
	 * and notifyDataSetChanged is called; it is changed only inside runnables run on mHandler.
	 */
	List<Map<String, Object>> lanmu_listitem;

	private ProgressDialog dialog;
	private SensorManager mSensorManager;

	/**
	 * -1 means no baseline sample yet; it is set back to -1 after each shake.
	 */
	long lasttime = -1;// 上一次检测的时间
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	/**
	 * Created on the main thread, so its messages and posted runnables run there, where the
	 * dialog, list and adapter may be touched.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {// 根据不同标志，更新界面
			case 0:
				dialog = ProgressDialog.show(LanmuActivity.this, "", "加载中。。。");
				new Thread(new Runnable() {
					public void run() {
						// Runs on the worker thread because the POST blocks until the server
						// replies or fails.
						final String result = HttpRequest.sendPostMessage(LanmuActivity.this,
								JsonUtils.getLanmuListJson(), "http://bbs.forum.example/journal/forum_api.php",
								"utf-8");// http_post方式获取结果
						String httpresult=null;
						if (result != null) {
							httpresult=result;
							//保存进缓存
							FileUtils.saveFile(Common.PATH+"file/", MD5Utils.MD5("http://bbs.forum.example/journal/forum_api.php"), result);
						}else {
							//读取缓存文件
							httpresult=FileUtils.readFile(Common.PATH+"file/", MD5Utils.MD5("http://bbs.forum.example/journal/forum_api.php"));
						}
						// Copied into a final local so the runnable below can read it.
						final String  s=httpresult;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Dismissed before parsing so the dialog goes away on every
								// outcome, including a null result.
								dialog.dismiss();
								// Null here means both the request and the cache read gave
								// nothing; the list then stays empty.
								if (s != null) {
									Log.e("lanmu", s);
									try {
										JSONObject json = new JSONObject(s);
										// Rows are added only when msg equals 1. Each item needs
										// all five keys; a missing one throws JSONException, which
										// is printed, and the rows added before it are shown.
										if (json.getInt("msg") == 1) {
											JSONArray data = new JSONArray(
													json.getString("data"));
											for (int i = 0; i < data.length(); i++) {
												JSONObject datajson = new JSONObject(
														data.getString(i));
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("imgurl",
														datajson.getString("imgurl"));
												map.put("title",
														datajson.getString("title"));
												map.put("description",
														datajson.getString("description"));
												map.put("fid",
														datajson.getString("fid"));
												map.put("haschild",
														datajson.getString("haschild"));
												lanmu_listitem.add(map);
											}
											lanmuadapter.notifyDataSetChanged();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										lanmuadapter.notifyDataSetChanged();
									}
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
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanmu);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lanmu_list = (ListView) findViewById(R.id.lanmu_list);
		lanmu_listitem = new ArrayList<Map<String, Object>>();
		lanmuadapter = new LanmuAdapter(LanmuActivity.this, lanmu_listitem);
		lanmu_list.setAdapter(lanmuadapter);

		// Queued rather than handled at once, so the dialog and thread start after onCreate
		// returns.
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
		// Clears any lock left by a shake, so a shake works right away on return to this screen.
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
		// With shaking turned off, events are ignored and the baseline is left as it was.
		if (!Common.isYaoyiyao) {
			return;
		}

		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			// Seeds the baseline; curTime then differs from lasttime by about 0, so this first
			// sample computes no change.
			if (lasttime == -1) {
				lasttime = System.currentTimeMillis();
				lastX = x;
				lastY = y;
				lastZ = z;
			}

			long curTime = System.currentTimeMillis();
			// 每10毫秒检测一次
			if ((curTime - lasttime) > 10) {

				lasttime = curTime;

				float deltaX = x - lastX;
				float deltaY = y - lastY;
				float deltaZ = z - lastZ;

				lastX = x;
				lastY = y;
				lastZ = z;
				// 利用加速度传感器的x，y，z轴的即时数据
				double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
						+ deltaZ * deltaZ);
				// Example: changes of 6, 5 and 3 give sqrt(70) ≈ 8.37, which toggles; changes of
				// 4, 4 and 4 give sqrt(48) ≈ 6.93, which does not.
				if (speed >= 8) {

					// The lock lives in Common, so one toggle blocks further toggles for two
					// seconds, whichever screen listens.
					if (Common.isLockyaoyiyao) {
						return;
					}
					Common.isLockyaoyiyao = true;
					if (Common.isYejian) {
						// 日间模式
						Common.isYejian = false;

					} else {
						// 夜间模式
						Common.isYejian = true;
					}
					ChangeYejian();
					lanmuadapter.notifyDataSetChanged();
					// Drops the baseline so the next toggle must start from a fresh sample.
					lasttime = -1;

					// 锁定2秒，防止手机厉害的情况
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

	/**
	 * Applies the current Common.isYejian value to the title bar and the list; called once at
	 * creation and again after each toggle.
	 */
	public void ChangeYejian() {
		ChangeTheme.Daohang((RelativeLayout) findViewById(R.id.lanmu_title),
				Common.isYejian);
		ChangeTheme.listLayoutStyle(lanmu_list, Common.isYejian);
	}
}
