/*
 * A settings screen that shows global flags from Common as check boxes, keeps each flag and its
 * box in step, and restyles the screen between day and night themes. Tapping a row flips its flag
 * and then sets the box, which fires onCheckedChanged and writes the same value back. An
 * accelerometer listener is registered in onResume and removed in onPause and onStop; when the
 * shake option is on, a shake flips night mode, and Common.isLockyaoyiyao blocks further shakes
 * for two seconds. Other rows start a background download, clear the cache, start or stop
 * LocalService, open feedback, or go through login to country selection, whose outcome is saved
 * and passed to the main activity's handler.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneto.common.Common;
import com.ixneto.service.LocalService;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.utils.SaveUserMsg;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置界面
 */
public class SettingActivity extends Activity implements View.OnClickListener,SensorEventListener,CompoundButton.OnCheckedChangeListener
{
	/**
	 * Time in milliseconds of the last sampled reading. -1 means there is no baseline yet, so the
	 * next reading becomes the baseline. It is set back to -1 after each shake toggle.
	 */
	long lasttime = -1;	//上次摇动的时间
	/**
	 * Last sampled acceleration on each axis. Each new sample is compared against these values to
	 * measure how much the device moved.
	 */
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	/**
	 * Obtained in onCreate. The listener is attached only between onResume and onPause.
	 */
	private SensorManager mSensorManager;
	CheckBox chk_autodownload;		//是否自动缓存
	CheckBox chk_yaoyiyao;	//是否摇一摇切换模式
	CheckBox chk_noimg;  //无图模式
	CheckBox chk_yejianmoshi; //是否夜间模式
	CheckBox chk_bigtext;	//是否大字号
	CheckBox chk_tuisong;	//是否推送消息
	CheckBox chk_share;		// 是否自动分享点评
	/**
	 * Created on the main thread, so handleMessage and posted runnables run there. Message 0, sent
	 * by the download row, starts a worker thread that posts the request and hands the response
	 * back to this handler.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						// The blocking network call runs on the worker thread. Its result can be
						// null, which is checked before parsing.
						String result=HttpRequest.sendPostMessage(SettingActivity.this,JsonUtils.getDownload(),"http://bbs.app.example/journal/download_api.php","utf-8");
						// Parsing and saving are posted back to the main thread through mHandler.
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								try {
									if(result!=null){
										JSONObject jsonobject=new JSONObject(result);
										// Only a response whose "msg" field is 1 is written to
										// disk. Any other value is dropped.
										int msg=jsonobject.getInt("msg");
										if(msg==1){
											// Stored where the splash reads page 0 when the server can't be reached.
											FileUtils.saveFile(Common.PATH+"file/",MD5Utils.MD5("http://bbs.example/journal/recommended_api.php")+0, result);
										}
									}
								} catch (JSONException e) {
									// A malformed response is only logged, and nothing is saved.
									e.printStackTrace();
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
	/**
	 * The main activity's handler, taken from the application object. It is told to upload changed
	 * user info after a new country is chosen.
	 */
	private MainActivity.MyHandler handler=null; 	
	private appApplication myapp=null;
	/**
	 * Used in onActivityResult to store the chosen country.
	 */
	private SaveUserMsg usermsg; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shezhi);
		myapp=((appApplication) getApplication());
		handler=myapp.getHandler();
		usermsg=new SaveUserMsg(SettingActivity.this);
		//获取传感器管理  
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);  
		
		// The theme is applied before the boxes are wired, so the first drawing matches
		// Common.isYejian.
		ChangeYejian();
		
		findViewById(R.id.shezhi_yejianmoshi).setOnClickListener(this);
		findViewById(R.id.shezhi_autodownload).setOnClickListener(this);
		findViewById(R.id.shezhi_bigtext).setOnClickListener(this);
		findViewById(R.id.shezhi_dianpingfenxiang).setOnClickListener(this); //分享
		findViewById(R.id.shezhi_mashangxiazai).setOnClickListener(this);
		findViewById(R.id.shezhi_qingchuhuancun).setOnClickListener(this);
		findViewById(R.id.shezhi_tuisong).setOnClickListener(this);
		findViewById(R.id.shezhi_yaoyiyaoyejian).setOnClickListener(this);
		findViewById(R.id.shezhi_yijianfankui).setOnClickListener(this);
		findViewById(R.id.shezhi_changecountry).setOnClickListener(this);  //切换国家
		findViewById(R.id.shezhi_noimage).setOnClickListener(this);  //无图模式
		chk_yejianmoshi=(CheckBox)findViewById(R.id.shezhi_yejianmoshi_chk);
		// Each box is set from its flag before its listener is attached. This initial setChecked
		// therefore does not reach onCheckedChanged, and opening the screen never starts or stops
		// the push service.
		chk_yejianmoshi.setChecked(Common.isYejian);
		chk_yejianmoshi.setOnCheckedChangeListener(this);
		chk_autodownload=(CheckBox)findViewById(R.id.shezhi_autodownload_chk);
		chk_autodownload.setChecked(Common.isAutodownload);
		chk_autodownload.setOnCheckedChangeListener(this);
		chk_yaoyiyao=(CheckBox)findViewById(R.id.shezhi_yaoyiyaoyejian_chk);
		chk_yaoyiyao.setChecked(Common.isYaoyiyao);
		chk_yaoyiyao.setOnCheckedChangeListener(this);
		chk_bigtext=(CheckBox)findViewById(R.id.shezhi_bigtext_chk);
		chk_bigtext.setChecked(Common.isDazihao);
		chk_bigtext.setOnCheckedChangeListener(this);
		chk_tuisong=(CheckBox)findViewById(R.id.shezhi_tuisong_chk);
		chk_tuisong.setChecked(Common.isTuisong);
		chk_tuisong.setOnCheckedChangeListener(this);
		chk_share=(CheckBox)findViewById(R.id.shezhi_dianpingfenxiang_chk);
		chk_share.setChecked(Common.isShare);
		chk_share.setOnCheckedChangeListener(this);
		chk_noimg=(CheckBox)findViewById(R.id.shezhi_noimage_chk);
		chk_noimg.setChecked(Common.isNoImg);
		chk_noimg.setOnCheckedChangeListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shezhi_autodownload:
			if(Common.isAutodownload){
				Common.isAutodownload=false;
			}
			else{
				Common.isAutodownload=true;
			}
			chk_autodownload.setChecked(Common.isAutodownload);
			break;
		case R.id.shezhi_mashangxiazai:
			// The network work itself is handled in mHandler, case 0.
			mHandler.sendEmptyMessage(0);
			break;	
		case R.id.shezhi_yejianmoshi:
			if(Common.isYejian){
				Common.isYejian=false;
			}
			else{
				Common.isYejian=true;
			}
			ChangeYejian();
			chk_yejianmoshi.setChecked(Common.isYejian);
			break;
			
		case R.id.shezhi_yaoyiyaoyejian:
			if(Common.isYaoyiyao){
				Common.isYaoyiyao=false;
			}
			else{
				Common.isYaoyiyao=true;
			}
			chk_yaoyiyao.setChecked(Common.isYaoyiyao);
			break;
		case R.id.shezhi_noimage:
			if(Common.isNoImg){
				Common.isNoImg=false;
			}
			else{
				Common.isNoImg=true;
			}
			chk_noimg.setChecked(Common.isNoImg);
			break;
		case R.id.shezhi_bigtext:
			if(Common.isDazihao){
				Common.isDazihao=false;
			}
			else{
				Common.isDazihao=true;
			}
			chk_bigtext.setChecked(Common.isDazihao);
			break;
		case R.id.shezhi_tuisong:
			if(Common.isTuisong){
				Common.isTuisong=false;
			}
			else{
				Common.isTuisong=true;
			}
			// Turning push on starts LocalService. Turning it off stops the service.
			if(Common.isTuisong){
				startService();
			}
			else{
				stopService();
			}
			chk_tuisong.setChecked(Common.isTuisong);
			break;
		case R.id.shezhi_dianpingfenxiang:
			if(Common.isShare){
				Common.isShare=false;
			}
			else{
				Common.isShare=true;
			}
			chk_share.setChecked(Common.isShare);
			break;
//		切换国家
		case R.id.shezhi_changecountry:
			
			Intent ccintent=new Intent();
				// If the user is logged in through either provider, the country picker opens
				// directly with request 1001. Otherwise login opens first with request 1000, and
				// onActivityResult moves on to the country picker.
				if(Common.isSinaLogin||Common.isTecentLogin){
					ccintent.setClass(SettingActivity.this, CountryActivity.class);
					startActivityForResult(ccintent, 1001);
				}
				else{
					ccintent.setClass(SettingActivity.this, WeiboLoginActivity.class);
					startActivityForResult(ccintent, 1000);
				}
			
			break;
//		清除缓存
		case R.id.shezhi_qingchuhuancun:
			// Deletes the whole Common.PATH tree, including any saved download, and initFile then
			// rebuilds it. If initFile throws an IOException, it is only logged and the success
			// dialog is still shown.
			FileUtils.deleteFile(Common.PATH);
			try {
				FileUtils.initFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			new AlertDialog.Builder(SettingActivity.this).setTitle("清除缓存").setMessage("清除成功！").setPositiveButton("关闭", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
			break;
//		意见反馈
		case R.id.shezhi_yijianfankui:
		{
			Intent intent=new Intent();
			intent.setClass(SettingActivity.this, WriteFankuiActivity.class);
			startActivity(intent);
			break;
		}
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 comes back from login, and 1001 comes back from the country picker.
		if(requestCode==1000){
			if (resultCode==Common.RESULT_SINA||resultCode==Common.RESULT_TECENT)
			{
				//跳转到地点
				if(!Common.isFirstLogin){
					// After a successful login, the country picker opens only when
					// Common.isFirstLogin is false.
					Intent ccintent=new Intent();
					ccintent.setClass(SettingActivity.this, CountryActivity.class);
					startActivityForResult(ccintent, 1001);
				}
				
			}
		}
		else if(requestCode==1001){
			if(resultCode==Common.RESULT_COUNTRY_OK){
				// Stores Common.countryId under "country", then asks the main activity to upload
				// the changed user info.
				usermsg.save("country", Common.countryId);
				handler.sendEmptyMessage(Common.UPLOAD_CHANGEUSERINFO);
			}
		}
	}
	//更改背景
	public void ChangeYejian()
	{
		//背景
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi), Common.isYejian);
		//列表模块
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_yejianmoshi), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_autodownload), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_bigtext), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_dianpingfenxiang), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_mashangxiazai), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_qingchuhuancun), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_changecountry), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_tuisong), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_yaoyiyaoyejian), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_yijianfankui), Common.isYejian);
		ChangeTheme.ListLayoutStyle((RelativeLayout)findViewById(R.id.shezhi_noimage), Common.isYejian);
		//字体
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_autodownload_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_bigtext_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_dianpingfenxiang_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_mashangxiazai_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_qingchuhuancun_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_tuisong_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_yaoyiyaoyejian_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_yejianmoshi_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_yijianfankui_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_noimage_txt), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_noimage_tishi), Common.isYejian);
		ChangeTheme.TextViewStyle((TextView)findViewById(R.id.shezhi_changecountry_txt), Common.isYejian);
		//背景图
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line1), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line2), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line3), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line4), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line5), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line6), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line7), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line8), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line9), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgBackGround((ImageView)findViewById(R.id.setting_line10), R.drawable.line_day,R.drawable.line_night, Common.isYejian);
		ChangeTheme.Daohang((TextView)findViewById(R.id.shezhi_title), Common.isYejian);
	}
	//返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key finishes with RESULT_SETTING, so the calling activity's onActivityResult
		// receives that code instead of the default.
		if (keyCode==KeyEvent.KEYCODE_BACK)
		{
			setResult(Common.RESULT_SETTING);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override  
    protected void onPause() {  
        //取消监听器  
        mSensorManager.unregisterListener(this);  
        super.onPause();  
    }  
  
  
    @Override  
    protected void onResume()  
    {  
        super.onResume();  
          
        /* 
         * 为系统的加速度传感器注册监听器 
         */  
        mSensorManager.registerListener(this, mSensorManager 
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),  
                SensorManager.SENSOR_DELAY_NORMAL);  
        // Clears the shake lock, so each visit to this screen begins with shakes accepted even if
        // the lock was still set.
        Common.isLockyaoyiyao=false;
    }  
  
    @Override  
    protected void onStop()  
    {          
        //取消监听器  
        mSensorManager.unregisterListener(this);  
        super.onStop();  
    }  

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
	}
	@Override
	public void onSensorChanged(SensorEvent event) 
	{
		// When the shake option is off, the readings are ignored entirely and the baseline fields
		// are not touched.
		if(Common.isYaoyiyao){
			int sensorType = event.sensor.getType();  
	        //values[0]:X轴，values[1]：Y轴，values[2]：Z轴  
	        float[] values = event.values;  
	        float x = values[0]; // x轴方向的重力加速度，向右为正  
	        float y = values[1]; // y轴方向的重力加速度，向前为正  
	        float z = values[2]; // z轴方向的重力加速度，向上为正  
	    	
	        if(sensorType == Sensor.TYPE_ACCELEROMETER)  
	        {  
	            // The first reading after start, or after a shake, only records the baseline.
	            // Because timeInterval is then 0, it is never compared.
	            if(lasttime==-1)
	        	{
	        		lasttime=System.currentTimeMillis();
	        		lastX = x;
	        		lastY = y;
	        		lastZ = z;
	        	}
	            long curTime = System.currentTimeMillis();  
	            // 每10毫秒检测一次  
	            long timeInterval=curTime-lasttime;
	            // A reading less than 10 ms after the last sample is skipped, and it does not move
	            // the baseline.
	            if (timeInterval>10)  
	            {  
	                lasttime=curTime;  
	                  
	                float deltaX = x - lastX;  
	                float deltaY = y - lastY;  
	                float deltaZ = z - lastZ;  
	                  
	                lastX = x;  
	                lastY = y;  
	                lastZ = z;  
	                  
	                // The length of the change in acceleration between two samples. For example,
	                // deltas of 6, 5 and 2 give sqrt(65), about 8.06, which counts as a shake.
	                // Deltas of 4, 4 and 4 give about 6.93, which is ignored.
	                double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY  
	                        + deltaZ * deltaZ);  
	                  
	                if (speed >= 8&&!Common.isLockyaoyiyao)  
	                {
	                	// The lock is set before the toggle, so readings within the next two
	                	// seconds cannot flip the theme straight back.
	                	Common.isLockyaoyiyao=true;
	                    if(Common.isYejian){
	    					Common.isYejian=false;
	    				}
	    				else{
	    					Common.isYejian=true;
	    				}
	    				ChangeYejian();
	    				chk_yejianmoshi.setChecked(Common.isYejian);
	    				// Drops the baseline, so the next reading starts a fresh comparison
	    				// instead of measuring against the shaking motion.
	    				lasttime=-1;
	    				// 2秒内不再响应摇动
	    				mHandler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Common.isLockyaoyiyao=false;
							}
						}, 2000);
	                }
	            }  
	        }  
		}
	}
	//点击复选框触发事件
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
	{
		// Copies each box's state into its Common flag. It runs both for direct taps on a box and
		// for setChecked calls made by onClick and onSensorChanged.
		switch (buttonView.getId()) {
		case R.id.shezhi_autodownload_chk:
			Common.isAutodownload=isChecked;
			break;
		case R.id.shezhi_yejianmoshi_chk:
			Common.isYejian=isChecked;
			ChangeYejian();
			break;
		case R.id.shezhi_yaoyiyaoyejian_chk:
			Common.isYaoyiyao=isChecked;
			break;
		case R.id.shezhi_noimage_chk:
			Common.isNoImg=isChecked;
			break;
		case R.id.shezhi_bigtext_chk:
			Common.isDazihao=isChecked;
			break;
		case R.id.shezhi_tuisong_chk:
			Common.isTuisong=isChecked;
			if(Common.isTuisong){
				startService();
			}
			else{
				stopService();
			}
			break;
		case R.id.shezhi_dianpingfenxiang_chk:
			Common.isShare=isChecked;
			break;
		}
	}
	
	
	
	//开启推送服务
    public void startService()
	{
		 // Starts LocalService. If the service is already running, Android delivers another start
		 // command instead of creating a second instance.
		 Intent intent = new Intent(SettingActivity.this, LocalService.class);
	     startService(intent); 
	}
	//关闭推送服务
	public void stopService()
	{
		 // Stops LocalService no matter how many start requests it has received.
		 Intent intent = new Intent(SettingActivity.this, LocalService.class);
	     stopService(intent);
	}
}
