/*
 * Splash screen that loads the first page of the recommended_api list, then opens MainActivity
 * with the reply in the "main_list" extra. The load starts either from a tap on logo_buju or from
 * a timer five seconds after creation, and isPress lets only one of them start it. A failed load
 * clears isPress and offers a retry dialog. Before that, onCreate plays a scale animation on the
 * first launch. When a cached index_img_api reply names an image already saved under Common.PATH,
 * it shows that bitmap as the background.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLogoActivity extends Activity implements View.OnClickListener {

	Animation logo_scale;
	RelativeLayout logo;

	/**
	 * Image URL taken from the cached reply; its MD5 names the bitmap file.
	 */
	String mainurl;
	AsyncImageLoader asyncimageloader;

	private IWXAPI api;
	/**
	 * True once a load has been started. It keeps the timer, a tap or the retry button from
	 * starting a second load while one is running.
	 */
	private boolean isPress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showlogo);
		isPress = false;

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		logo_scale = AnimationUtils.loadAnimation(this, R.anim.main_scale);
		asyncimageloader = new AsyncImageLoader(this);
		logo = (RelativeLayout) findViewById(R.id.showlogo);
		// "FIRST" is written false before the animation starts, so only the first launch with
		// fresh preferences plays it.
		SharedPreferences setting = getSharedPreferences("firstlogin", MODE_PRIVATE);
		Boolean user_first = setting.getBoolean("FIRST", true);
		if (user_first) {// 第一次
			setting.edit().putBoolean("FIRST", false).commit();
			logo.startAnimation(logo_scale);
		}
		// Reads cached files only; no request for index_img_api is made here, so the custom
		// background appears only once both the reply and the image file exist.
		String logofileresult = FileUtils.readFile(Common.PATH+"file/", MD5Utils
				.MD5("http://bbs.newsapp.example/journal/index_img_api.php"));
		if(logofileresult != null){
			try {
				mainurl = new JSONObject(logofileresult).getString("imgurl");
				Bitmap bitmap = FileUtils.readBitmap(Common.PATH+"img/", MD5Utils
						.MD5(mainurl));
				if(bitmap != null){
					ImageView logo_icon = (ImageView) findViewById(R.id.logo_icon);
					// Hides the default icon so it does not sit over the cached background.
					logo_icon.setVisibility(View.INVISIBLE);
					BitmapDrawable bd = new BitmapDrawable(bitmap);
					logo.setBackgroundDrawable(bd);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		// Runs on the main thread, like the click handler, so both read and set isPress on that
		// thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(!isPress){
					isPress = true;
					mhandler.sendEmptyMessage(0);
				}
			}
		}, 5000);
		
		findViewById(R.id.logo_buju).setOnClickListener(this);
	}

	/**
	 * Message 0 is the only one handled. It fetches page 0 on a background thread and returns to
	 * the main thread through post.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String result = HttpRequest
								.sendPostMessage(
										ShowLogoActivity.this,
										JsonUtils.getNewsListJson(0),
										"http://bbs.example/journal/recommended_api.php",
										"utf-8");
						String httpresult = null;
						if (result != null) {
							httpresult = result;
							FileUtils
									.saveFile(
											Common.PATH
													+ "file/",
											MD5Utils.MD5("http://bbs.example/journal/recommended_api.php")
													+ Common.current_page,
											result);
						} else {
							httpresult = FileUtils
									.readFile(
											Common.PATH
													+ "file/",
											MD5Utils.MD5("http://bbs.example/journal/recommended_api.php")
													+ 0);
						}
						final String s = httpresult;
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								// A reply from the network and one from the cache both count as
								// success.
								if (s != null) {
									Intent mainIntent = new Intent(ShowLogoActivity.this,
											MainActivity.class);
									try{
										// tuisong_id is forwarded when present. A launch without
										// extras makes getExtras() return null, and the resulting
										// NullPointerException is caught so the move to
										// MainActivity still happens.
										Intent showintent = getIntent();
										if (showintent != null) {
											String tuisong_id = showintent.getExtras()
													.getString("tuisong_id");
											if (tuisong_id != null) {
												mainIntent.putExtra("tuisong_id", tuisong_id);
											}
									}
									}catch(NullPointerException e){
										
									}
									mainIntent.putExtra("main_list", s);
									startActivity(mainIntent);
									// Finishing removes the splash from the back stack, so Back
									// from MainActivity does not return here.
									finish();
								}else{
									// A failed load lets a tap load again.
									isPress = false;
									new AlertDialog.Builder(ShowLogoActivity.this)
									.setMessage("连接失败！")
									.setPositiveButton(
											"重试",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													// Sets the guard again before reloading, as the
													// timer and a tap do.
													isPress = true;
													mhandler.sendEmptyMessage(0);
												}
											}).show();
									return;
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
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logo_buju:
			// Set before loading so neither the delayed timer nor another tap loads again.
			if (!isPress) {
				isPress = true;
				mhandler.sendEmptyMessage(0);
			}
			break;
		}

	}
	
}
