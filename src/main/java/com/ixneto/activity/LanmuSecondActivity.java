/*
 * Shows the posts of one forum section, picked by the "fid" extra of the launching intent, with
 * the same shake-to-toggle day and night styling as the section list. onCreate hands an empty list
 * to the adapter and queues message 0, whose handler shows a progress dialog and starts a worker
 * thread. That thread reads fid, posts a request built from it, caches the reply per fid or reads
 * the cached copy, and posts the parsing back to mHandler, which fills the rows and refreshes the
 * adapter. The listener is registered in onResume and removed in onStop, and a shake toggles
 * Common.isYejian under the shared two-second lock.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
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
import com.ixneto.view.LanmuSecondAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LanmuSecondActivity extends Activity implements SensorEventListener {

	ListView lanmu2_list;
	/**
	 * Shared with the adapter; rows are added only from runnables run on mHandler, each followed
	 * by notifyDataSetChanged.
	 */
	List<Map<String, Object>> lanmu2_listitem;
	LanmuSecondAdapter adapter;

	private ProgressDialog dialog;
	private SensorManager mSensorManager;

	/**
	 * -1 means no baseline sample; reset to -1 after each toggle.
	 */
	long lasttime = -1;// 上一次检测的时间
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;

	/**
	 * Bound to the main thread's looper, so the UI work posted here runs on the main thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {// 根据不同标志，更新界面
			case 0:
				dialog = ProgressDialog
						.show(LanmuSecondActivity.this, "", "加载中。。。");
				new Thread(new Runnable() {
					public void run() {
						// fid feeds both the request body and the cache file name, so two sections
						// never share a cached reply.
						Intent intent = getIntent();
						Bundle b = intent.getExtras();
						final String result = HttpRequest.sendPostMessage(
								LanmuSecondActivity.this, JsonUtils
										.getLanmuList2Json(b.getString("fid")),
								"http://bbs.forum.example/journal/list_api.php", "utf-8");// http_post方式获取结果
						String httpresult = null;
						// A successful response is cached under the MD5 of the URL plus the fid.
						// When the request returns null, that fid's last cached copy is used; if
						// there is none, the list stays empty.
						if (result != null) {
							httpresult = result;
							// 保存进缓存
							FileUtils.saveFile(Common.PATH + "file/",
									MD5Utils.MD5("http://bbs.forum.example/journal/list_api.php") + b.getString("fid"), result);
						} else {
							// 读取缓存文件
							httpresult = FileUtils.readFile(Common.PATH
									+ "file/", MD5Utils.MD5("http://bbs.forum.example/journal/list_api.php") + b.getString("fid"));
						}
						// Final copy so the posted runnable can read the chosen text.
						final String s = httpresult;
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								// Done first so the dialog closes whether parsing succeeds, fails
								// or there is nothing to parse.
								dialog.dismiss();
								try {
									// Null means neither the request nor the cache gave text; no
									// rows are added.
									if (s != null) {
										JSONObject json = new JSONObject(s);
										// Rows are added only when msg equals 1. Each item needs
										// imgurl, pubdate, title and tid; a missing one throws
										// JSONException, which is printed, and the rows added
										// before it are shown.
										if (json.getInt("msg") == 1) {
											JSONArray data = new JSONArray(
													json.getString("data"));
											for (int i = 0; i < data.length(); i++) {
												JSONObject datajson = new JSONObject(
														data.getString(i));
												Map<String, Object> map = new HashMap<String, Object>();
												map.put("imgurl", datajson
														.getString("imgurl"));
												map.put("pubdate", datajson
														.getString("pubdate"));
												map.put("title", datajson
														.getString("title"));
												map.put("tid", datajson
														.getString("tid"));
												lanmu2_listitem.add(map);
											}
											adapter.notifyDataSetChanged();
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
									adapter.notifyDataSetChanged();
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
		setContentView(R.layout.lanmu2);

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		lanmu2_list = (ListView) findViewById(R.id.lanmu2_list);
		lanmu2_listitem = new ArrayList<Map<String, Object>>();
		adapter = new LanmuSecondAdapter(LanmuSecondActivity.this,
				lanmu2_listitem);
		lanmu2_list.setAdapter(adapter);

		// Queued, so loading begins only after onCreate has finished.
		mHandler.sendEmptyMessage(0);
		ChangeYejian();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (!Common.isYaoyiyao) {
			return;
		}

		int sensorType = event.sensor.getType();
		// values[0]:X轴，values[1]：Y轴，values[2]：Z轴
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

		if (sensorType == Sensor.TYPE_ACCELEROMETER) {

			// The first sample only sets the baseline; with lasttime just set to now the time test
			// below fails.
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

				// Each change is measured against the last sample that passed the time test, not
				// against the previous event.
				float deltaX = x - lastX;
				float deltaY = y - lastY;
				float deltaZ = z - lastZ;

				lastX = x;
				lastY = y;
				lastZ = z;
				// 利用加速度传感器的x，y，z轴的即时数据
				double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY
						+ deltaZ * deltaZ);
				// Example: changes of 2, 7 and 4 give sqrt(69) ≈ 8.31, enough for a toggle; 3, 3
				// and 3 give sqrt(27) ≈ 5.20, which is not.
				if (speed >= 8) {

					// A toggle in the last two seconds, on this or any other screen using Common,
					// keeps this shake from counting.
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
					// Refreshes the rows so they are drawn again after the restyle.
					adapter.notifyDataSetChanged();
					// A new baseline is needed before the next toggle.
					lasttime = -1;

					// 锁定2秒，防止手机厉害的情况
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							// Frees the lock 2000 ms after the toggle; onResume also frees it.
							Common.isLockyaoyiyao = false;
						}
					}, 2000);
				}

			}
		}
	}

	/**
	 * Besides the title bar and list style, this screen also restyles the list divider for the
	 * current mode.
	 */
	public void ChangeYejian() {
		ChangeTheme.Daohang((RelativeLayout) findViewById(R.id.lanmu2_title),
				Common.isYejian);
		ChangeTheme.ListDivider(LanmuSecondActivity.this, lanmu2_list,
				Common.isYejian);
		ChangeTheme.listLayoutStyle(lanmu2_list, Common.isYejian);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(
				this,
				mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		// Drops any lock left from an earlier toggle so shaking works at once here.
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
}
