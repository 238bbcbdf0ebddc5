/*
 * Runs the app's home screen, its side menu and its background server calls. onCreate loads saved
 * settings, starts a version check and builds the home page; one handler then serves both the Sina
 * and Tencent Weibo login results and the uploads to the server. Worker threads do each network
 * call and post the response back through a handler, so that views and shared Common flags change
 * only on the main thread. Settings live in the static Common fields and are saved through
 * SaveUserMsg. An accelerometer listener flips the isYejian flag when the device is shaken.
 */
package com.ixneto.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.ixneto.common.Common;
import com.ixneto.service.LocalService;
import com.ixneto.task.AccessTokenKeeper;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.DeviceInfo;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.utils.SaveUserMsg;
import com.ixneto.utils.Update;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Request codes tell results apart in onActivityResult: 1000 is the Weibo login screen, 1001
 * covers the pages that can change settings, and 1002 is country selection.
 */
public class MainActivity extends FragmentActivity implements View.OnClickListener,SensorEventListener {

	/**
	 * Set to the live instance near the end of onCreate, so it is null until then.
	 */
	public static MainActivity main=null;
	private MyHandler mHandler=null;
	private appApplication myapp=null;
	/**
	 * Matched against the Common page constants in onKeyDown; loadHomePage resets it to MAIN_PAGE.
	 */
	public static int page=0;
	private Update update = null;
	/**
	 * -1 means the shake detector has no baseline yet; onSensorChanged fills it from the next
	 * event and sets it back to -1 after each toggle.
	 */
	long lasttime=-1;
	private float lastX=0;
	private float lastY=0;
	private float lastZ=0;
    private Oauth2AccessToken mAccessToken;
    AsyncImageLoader asyncimageloader;
    private UserInfo userinfo=null;
    private SaveUserMsg usermsg=null;
    private UserAPI api;
    private String accessToken;
    /**
     * Created on the main thread, so the runnables posted to it from worker threads run there and
     * may touch views.
     */
    private Handler handler=new Handler();
	private SensorManager mSensorManager;  
    public static SlidingMenu slidingmenu;
    private UsersAPI mUsersAPI;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		
		// Done first, before any code below writes cache files under Common.PATH.
		try {
			FileUtils.initFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	   
	    // The version check runs on a worker thread, and its response is handled on the main
	    // thread. By the time the posted runnable runs, onCreate has finished on that thread, so
	    // update is already set.
	    new Thread(new Runnable(){

			@Override
			public void run() {
				final String result=HttpRequest.sendPostMessage(MainActivity.this, JsonUtils.UpdateJson(), "http://bbs.newsapp.example/journal/auto_update_api.php", "utf-8");
				handler.post(new Runnable(){

					@Override
					public void run() {
						try {
							if(result!=null){
								JSONObject json=new JSONObject(result);
								int msg=json.getInt("msg");
								if(msg==1){
									JSONObject datajson=new JSONObject(json.getString("data"));
									int verCode=datajson.getInt("ver_code");
									// A newer version is offered only when the server reports msg
									// 1 and a larger ver_code; for example, a server code of 12
									// against a local 11 triggers the update prompt, while 11 does
									// nothing.
									if(verCode>update.getVerCode()){
										//有新版本
										update.doNewVersionUpdate(datajson.getString("url"), datajson.getString("ver_name"));
									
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
		// This order matters: initUsermsg fills the Common flags, and update, userinfo, the image
		// loader and mHandler are built before loadHomePage. That method reads isYejian-related
		// state, the version name and the login flags, and sends UPDATE_LOGO through mHandler.
		initUsermsg();
		update=new Update(this);
		userinfo=new UserInfo(this);
		main=this;
		asyncimageloader=new AsyncImageLoader(this);
		myapp=(appApplication) getApplication();
		mHandler=new MyHandler();
		
		loadHomePage(savedInstanceState);
		ChangeTheme.LayoutStyle((RelativeLayout)findViewById(R.id.main),Common.isYejian);
		// Hands mHandler to the application object, so that code holding that object can send the
		// RESULT_* and UPLOAD_* messages handled below.
		myapp.setHandler(mHandler);
		 mSensorManager = (SensorManager) 
	                getSystemService(Context.SENSOR_SERVICE); // 获得SensorManager对象  
		
	}
	/**
	 * Dispatches on msg.what. The two login cases begin a profile fetch. The upload cases each
	 * start a worker thread, then post the parsed response back through mHandler.
	 */
	final class MyHandler extends Handler{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			
			case Common.RESULT_SINA:
				 
				// 从 Bundle 中解析 Token
				mAccessToken = Oauth2AccessToken.parseAccessToken(Common.result_values);
				//保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(MainActivity.this, mAccessToken);
				 // The uid from the token is parsed as a long. The profile request then goes to
				 // mListener, which fills the side menu and may open country selection.
				 mUsersAPI=new UsersAPI(mAccessToken);
				 long uid = Long.parseLong(mAccessToken.getUid());
			        mUsersAPI.show(uid, mListener);
				
				// Cleared after parsing so that a later RESULT_SINA cannot reuse an old login
				// bundle.
				Common.result_values=null;
								
				break;
			case Common.RESULT_TECENT:

				// 获取已存储token
				 
				accessToken=Util.getSharePersistent(MainActivity.this, "ACCESS_TOKEN");

				AccountModel account=new AccountModel(accessToken);
				api=new UserAPI(account);

			
				api.getUserInfo(MainActivity.this, "json", httpcallback, null, 4);
				
			break;	
			// Starts two independent threads. One fetches the home image data and the other sends
			// this device's id with the stored uid. Nothing waits on the second.
			case Common.UPDATE_LOGO:
				new Thread(new Runnable(){
					@Override
					public void run() {
						final String result=HttpRequest.sendPostMessage(JsonUtils.getMainImgJson(), "http://bbs.newsapp.example/journal/index_img_api.php", "utf-8");
						mHandler.post(new Runnable(){

							@Override
							public void run() {

								if(result!=null){
									// The raw response is cached in a file whose name is the MD5
									// of the request endpoint string, so the same file is
									// overwritten on each fetch.
									FileUtils.saveFile(Common.PATH+"file/", MD5Utils.MD5("http://bbs.newsapp.example/journal/index_img_api.php"), result);
									JSONObject json;
									try {
										json = new JSONObject(result);
										
										// The callback is empty: the call only warms the loader's
										// cache with the image at imgurl.
										asyncimageloader.loadDrawable(json.getString("imgurl"), new AsyncImageLoader.ImageCallback() {
						    				public void imageLoaded(Drawable imageDrawable, String imageUrl) {

						    				}
						    			});
										
												
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									
								}
							}
							
						});
						
					}
				}).start();
				new Thread(new Runnable(){

					@Override
					public void run() {
							DeviceInfo deviceinfo=new DeviceInfo(MainActivity.this);
							HttpRequest.sendPostMessage(JsonUtils.DeviceJson(deviceinfo.getDeviceId(), userinfo.readUid()), "http://bbs.newsapp.example/journal/devcode_api.php", "utf-8");
					
					
					}
				}).start();
				break;
			// Sent after a country is chosen. It uploads uid, nick, username, login type, stored
			// country and head URL.
			case Common.UPLOAD_USERINFO:
				//保存用户数据到服务器
				new Thread(new Runnable(){

					@Override
					public void run() {
							final String result=HttpRequest.sendPostMessage(MainActivity.this, JsonUtils.UserInfoJson(userinfo.readUid(), userinfo.readNick(),userinfo.readUsername() , userinfo.readLogintype(), usermsg.read("country", ""),userinfo.readHeadurl()), "http://bbs.newsapp.example/journal/user_api.php", "utf-8");
							mHandler.post(new Runnable(){

								@Override
								public void run() {

									if(result!=null){
										System.out.println("userresult==="+result);
										JSONObject json;
										try {
											json = new JSONObject(result);
											int msg=json.getInt("msg");
											// Only msg 1 clears isFirstLogin and saves it, so a
											// failed upload leaves first-login state in place and
											// country selection runs again on the next login.
											if(msg==1){
												Common.isFirstLogin=false;
												usermsg.save("firstlogin", Common.isFirstLogin);
											}
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
									}
								}
								
							});
					
					}
				}).start();
				
				break;
			// Sends uid and the stored country. Reading msg here only checks that the reply is
			// JSON with that key; the value is not used.
			case Common.UPLOAD_CHANGEUSERINFO:
				//修改国家
				new Thread(new Runnable(){

					@Override
					public void run() {
							final String result=HttpRequest.sendPostMessage(MainActivity.this, JsonUtils.ChangeUserInfoJson(userinfo.readUid(), usermsg.read("country", "")), "http://bbs.newsapp.example/journal/country_api.php", "utf-8");
							mHandler.post(new Runnable(){

								@Override
								public void run() {

									if(result!=null){

										try {
											JSONObject json=new JSONObject(result);
											json.getInt("msg");
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}
								
							});
					
					}
				}).start();
				
				break;
			}
			
		}
	
	}
	

    //腾讯微博用户信息回调
    private HttpCallback httpcallback = new HttpCallback() {
    	
        // Reads the Tencent profile from the nested data object. The reply's obj is turned into
        // JSON and the data string is parsed again.
        @Override
        public void onResult(Object object) {
        	ModelResult result=(ModelResult) object;

            try {
				if(result!=null){
					JSONObject json=new JSONObject(result.getObj().toString());
					JSONObject data=new JSONObject(json.getString("data"));
					// The side-menu views and the saved profile are updated only when the stored
					// login type is not "0", the value loadHomePage uses for Sina, so a Sina
					// profile already shown is not replaced.
					if(!userinfo.readLogintype().equals("0")){
						final TextView yonghu_name=(TextView)MainActivity.this.findViewById(R.id.setting_weibologin);
						if(yonghu_name!=null){
							yonghu_name.setText(data.get("nick").toString());
						}
						ImageView yonghu_head=(ImageView)MainActivity.this.findViewById(R.id.setting_weibotouxiang);
						// The Tencent head URL gets /120 appended before loading, and the same
						// suffixed URL is saved as headurl.
						String imgurl=data.get("head").toString()+"/120";
						Drawable cacheImage = asyncimageloader.loadDrawable(imgurl, new AsyncImageLoader.ImageCallback() {
		    	            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		    	            	ImageView imageViewByTag = (ImageView) MainActivity.this.findViewById(R.id.setting_weibotouxiang);
		    	                if (imageViewByTag != null) {
		    	                	imageViewByTag.setBackgroundDrawable(imageDrawable);
		    	                }
		    	            }
		    	        });
		    	        // loadDrawable returns a cached drawable or null. On null a placeholder is
		    	        // shown until the callback sets the downloaded image, looking the view up
		    	        // again by id.
		    	        if (cacheImage == null) {
		    	        	yonghu_head.setBackgroundResource(R.drawable.loginweibo);
		    	        }else{
		    	        	yonghu_head.setBackgroundDrawable(cacheImage);
		    	        }

						// Tencent logins store islogin as "1", while the Sina listener stores "0".
						userinfo.save("islogin", "1");
						userinfo.save("uid", data.get("openid").toString());
						userinfo.save("nick", data.get("nick").toString());
						userinfo.save("username", data.get("name").toString());
						userinfo.save("headurl", data.get("head").toString()+"/120");
						
					}
					// The Tencent login flag is set and saved even when the type check above
					// skipped the UI update.
					Common.isTecentLogin=true;
					userinfo.save("istecentlogin", Common.isTecentLogin);
					
				
					// On a first login the country screen opens with request code 1002. Its result
					// then triggers UPLOAD_USERINFO.
					if(Common.isFirstLogin){
						
						
						showSelectCountry();

						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
     

    };
    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        // An empty response, or one that User.parse cannot turn into a user, is ignored: no flag
        // is set and nothing is saved.
        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                User user = User.parse(response);
                if (user != null) {
                	
                	// Mirrors the Tencent callback: it skips when the stored type is "1", the
                	// value loadHomePage uses for Tencent.
                	if(!userinfo.readLogintype().equals("1")){
						final TextView yonghu_name=(TextView)MainActivity.this.findViewById(R.id.setting_weibologin);
						if(yonghu_name!=null){
							yonghu_name.setText(user.screen_name);
						}
						ImageView yonghu_head=(ImageView)MainActivity.this.findViewById(R.id.setting_weibotouxiang);
						String imgurl=user.avatar_large;
						Drawable cacheImage = asyncimageloader.loadDrawable(imgurl, new AsyncImageLoader.ImageCallback() {
		    	            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
		    	            	ImageView imageViewByTag = (ImageView) MainActivity.this.findViewById(R.id.setting_weibotouxiang);
		    	                if (imageViewByTag != null) {
		    	                	imageViewByTag.setBackgroundDrawable(imageDrawable);
		    	                }
		    	            }
		    	        });
		    	        if (cacheImage == null) {
		    	        	yonghu_head.setBackgroundResource(R.drawable.loginweibo);
		    	        }else{
		    	        	yonghu_head.setBackgroundDrawable(cacheImage);
		    	        }
						
						userinfo.save("islogin", "0");
						userinfo.save("uid", user.id);
						userinfo.save("nick", user.screen_name);
						// The saved username is the user's id string, and headurl uses
						// profile_image_url, while the side menu shows avatar_large.
						userinfo.save("username", user.idstr);
						userinfo.save("headurl", user.profile_image_url);
						
					}
                	// The Sina login flag is set and saved even when the type check above skipped
                	// the UI update.
                	Common.isSinaLogin=true;
                	userinfo.save("issinalogin", Common.isSinaLogin);
                
					if(Common.isFirstLogin){
						
						
						showSelectCountry();

						
					}
				
                }
                
            } 
        }

        // The exception message is parsed as an error reply and shown in a long toast.
        @Override
        public void onWeiboException(WeiboException e) {
        	ErrorInfo info = ErrorInfo.parse(e.getMessage());
        	Toast.makeText(MainActivity.this, info.toString(), Toast.LENGTH_LONG).show();
        }
    };
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		//微博登录
		if(requestCode==1000){
		
			// A login screen that returns RESULT_EXIT is treated as a logout. Both SDK token
			// stores and the saved user are cleared, both login flags are reset, and the side menu
			// goes back to its default label and placeholder icon.
			if(resultCode==Common.RESULT_EXIT){
				//清除微博登录信息
				Util.clearSharePersistent(MainActivity.this);
				AccessTokenKeeper.clear(MainActivity.this);
				userinfo.Clear();
				Common.isSinaLogin=false;
				Common.isTecentLogin=false;
				final TextView yonghu_name=(TextView)this.findViewById(R.id.setting_weibologin);
				if(yonghu_name!=null){
					yonghu_name.setText(R.string.useweibo);
				}
				ImageView yonghu_head=(ImageView)this.findViewById(R.id.setting_weibotouxiang);
				if(yonghu_head!=null){
					yonghu_head.setBackgroundResource(R.drawable.loginweibo);
				}
			}
			
		}else if(requestCode==1001){
			// Every 1001 result saves the current Common settings and reapplies the theme to the
			// home fragment and this layout, whether or not anything changed. The adapter refresh
			// redraws the list with the new style.
			SaveUsermsg();
			 ChangeTheme.LayoutStyle(HomeFragment.mainpage.main_buju,Common.isYejian);
			 ChangeTheme.LayoutStyle((RelativeLayout)this.findViewById(R.id.main),Common.isYejian);
			 ChangeTheme.ListDivider(HomeFragment.mainpage, HomeFragment.mainpage.mStickyList,Common.isYejian);
			 HomeFragment.mainpage.mAdapter.notifyDataSetChanged();
		}
		
	    // Checked separately from the 1000/1001 chain. Only RESULT_COUNTRY_OK saves
	    // Common.countryId and queues the user upload.
	    if(requestCode==1002){
	    	if(resultCode==Common.RESULT_COUNTRY_OK){
	    		usermsg.save("country", Common.countryId);
	    		
	    		mHandler.sendEmptyMessage(Common.UPLOAD_USERINFO);
	    		
	    		
	    		
	    	}
	    }
	}
	



	@Override
	public void onClick(View v) {
		// Routes the side-menu rows and the header button; other view ids do nothing.
		switch (v.getId()) {
		case R.id.headerview_setting:
			slidingmenu.showSecondaryMenu(true);
			break;
		case R.id.setting_loginweibo://微博登录
			loadWeiboLogin();
			break;
		case R.id.setting_hot://排行
			loadHot();
			break;
		case R.id.setting_lanmu://栏目
			loadLanmuPage();
			break;
		case R.id.setting_shoucang://收藏
			loadShoucang();
			break;
		case R.id.setting_app:
			
			LoadJiemowen();
			break;	
		case R.id.setting_shezhi:
			loadSettingPage();
			break;	
		}

	}
	/**
	 * Rebuilds the whole screen with setContentView. It is called from onCreate and from the back
	 * key, so every view lookup and click listener is set up again each time.
	 */
	public void loadHomePage(Bundle savedInstanceState){
		setContentView(R.layout.main);
		mHandler.sendEmptyMessage(Common.UPDATE_LOGO);
		page=Common.MAIN_PAGE;
		// With saved state, the fragment manager restores the existing HomeFragment; adding one
		// here would make a second. The back-key calls pass null, so a new fragment always
		// replaces the old one.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, new HomeFragment(),"test")
				.commit();
		}
		TextView version=(TextView)this.findViewById(R.id.app_version);
		version.setText(update.getVerName());
		RelativeLayout shezhi=(RelativeLayout)this.findViewById(R.id.setting_shezhi);
		shezhi.setOnClickListener(this);
		RelativeLayout lanmu=(RelativeLayout)this.findViewById(R.id.setting_lanmu);
		lanmu.setOnClickListener(this);
		RelativeLayout shoucang=(RelativeLayout)this.findViewById(R.id.setting_shoucang);
		shoucang.setOnClickListener(this);
		RelativeLayout hot=(RelativeLayout)this.findViewById(R.id.setting_hot);
		hot.setOnClickListener(this);
		RelativeLayout weibologin=(RelativeLayout)this.findViewById(R.id.setting_loginweibo);
		weibologin.setOnClickListener(this);
		this.findViewById(R.id.setting_app).setOnClickListener(this);
		slidingmenu=(SlidingMenu)this.findViewById(R.id.slidingmenulayout);
 
		// The login flags are restored from storage before the login type chooses which SDK to ask
		// for a fresh profile: "0" uses the Sina token, "1" the Tencent token.
		Common.isTecentLogin=userinfo.readtxlogin();
		Common.isSinaLogin=userinfo.readsinalogin();
		
		if(userinfo.readLogintype().equals("0")){
			if(Common.isSinaLogin){
				// 从 SharedPreferences 读取 Token
				mAccessToken=AccessTokenKeeper.readAccessToken(this);
				mUsersAPI=new UsersAPI(mAccessToken);
				long uid = Long.parseLong(mAccessToken.getUid());
			      
				mUsersAPI.show(uid, mListener);
			}
		}else if(userinfo.readLogintype().equals("1")){
			if(Common.isTecentLogin){
				accessToken=Util.getSharePersistent(this, "ACCESS_TOKEN");

				AccountModel account=new AccountModel(accessToken);
				api=new UserAPI(account);

		
				api.getUserInfo(this, "json", httpcallback, null, 4);
			}
		}
		
		// getExtras returns null when the launch intent has no extras, so the catch covers
		// launches without a push payload.
		try{
		Intent serviceIntent=getIntent();
		String tuisong_tid=serviceIntent.getExtras().getString("tuisong_id");
		if(tuisong_tid!=null){
		Intent openNews=new Intent();
		// NewsInfoActivity takes an array of ids. The push id is wrapped in a one-element array,
		// with index 0 opened first, and request code 1001 restyles the screen on return.
		String tid[]=new String[1];
		for(int i=0;i<tid.length;i++){
			tid[i]=tuisong_tid;
		}
		openNews.putExtra("tid",tid);
		openNews.putExtra("id",0);
		openNews.setClass(this,NewsInfoActivity.class);
		startActivityForResult(openNews,1001);
		}
		}catch(NullPointerException e){
			
		}

	}
	/**
	 * Like the other page launchers, this uses request 1001, so settings are saved and the theme
	 * reapplied when the page closes.
	 */
	public void loadSettingPage(){
		Intent intent=new Intent();
		intent.setClass(this,SettingActivity.class);
		startActivityForResult(intent, 1001);
	}
	public void loadLanmuPage(){
		Intent intent=new Intent();
		intent.setClass(this,LanmuActivity.class);
		startActivityForResult(intent, 1001);
	
	}
	/**
	 * Uses request 1000, so a logout result from this screen clears the stored login.
	 */
	public void loadWeiboLogin(){
		Intent intent=new Intent();
		intent.setClass(this,WeiboLoginActivity.class);
		startActivityForResult(intent, 1000);
	}
	/**
	 * Favourites need a login. With neither login flag set, the login screen opens instead.
	 */
	public void loadShoucang(){
		if(!Common.isSinaLogin&&!Common.isTecentLogin){
			loadWeiboLogin();
		}else{
		Intent intent=new Intent();
		intent.setClass(this,ShoucangActivity.class);
		startActivityForResult(intent, 1001);
		}
	}
	public void loadHot(){
		Intent intent=new Intent();
		intent.setClass(this,PaihangActivity.class);
		startActivityForResult(intent, 1001);
	}
	/**
	 * Copies saved preferences into the Common flags; defaults apply when a key was never saved.
	 * For example, firstlogin defaults to true and country to an empty string.
	 */
	public void initUsermsg(){
		usermsg=new SaveUserMsg(this);
		Common.isFirstLogin=usermsg.readbool("firstlogin", true);
		Common.isAutodownload=usermsg.readbool("autodownload", true);
		Common.isDazihao=usermsg.readbool("bigtext", false);
		Common.isShare=usermsg.readbool("share", false);
		Common.isTuisong=usermsg.readbool("tuisong", true);
		Common.isYejian=usermsg.readbool("yejian", false);
		Common.isYaoyiyao=usermsg.readbool("yaoyiyao", false);
		Common.isNoImg=usermsg.readbool("noimg", false);
		Common.countryId=usermsg.read("country", "");
	}
	/**
	 * Writes the settings flags back. firstlogin and country are not covered here; the upload and
	 * country paths save those.
	 */
	public void SaveUsermsg(){
		usermsg.save("autodownload", Common.isAutodownload);
		usermsg.save("bigtext", Common.isDazihao);
		usermsg.save("share", Common.isShare);
		usermsg.save("tuisong", Common.isTuisong);
		usermsg.save("yejian", Common.isYejian);
		usermsg.save("yaoyiyao", Common.isYaoyiyao);
		usermsg.save("noimg", Common.isNoImg);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back from any listed sub-page reloads the home page and consumes the key. On the home
		// page it asks before quitting. Any other page value, and every other key, falls through
		// to the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			 if(page==Common.SETTING_PAGE){
				 
				loadHomePage(null);
			
				return true;
			 }else if(page==Common.LANMU_PAGE){
				 loadHomePage(null);
				 return true;
			 }else if(page==Common.SHOUCANG_PAGE){
				 loadHomePage(null);
				 return true;
			 }else if(page==Common.WEIBOLOGIN_PAGE){
				 
				 loadHomePage(null);
				 return true;
			 }else if(page==Common.REMENPAIHANG_PAGE){
				 
				 loadHomePage(null);
				 return true;
			 }else if(page==Common.MAIN_PAGE){
			 new AlertDialog.Builder(this).setMessage("是否退出？")
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

									}
								})
						.setPositiveButton("是",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {

										// Finishing the activity is followed by killing the
										// process, which also ends any worker threads still
										// running.
										MainActivity.this.finish();
										android.os.Process.killProcess(android.os.Process.myPid());

									}
								}).show();
			 return true;
		}
		 
			
			

		}
		return super.onKeyDown(keyCode, event);

	}

	

	@Override
	protected void onResume() {
		super.onResume();
		// The accelerometer is registered on each resume and unregistered in onPause, so shake
		// detection runs only while this screen is in front.
		mSensorManager.registerListener(this,  
                mSensorManager .getDefaultSensor(Sensor.TYPE_ACCELEROMETER),  
                SensorManager.SENSOR_DELAY_NORMAL);
		// The local service is started on every resume while isTuisong is on; it is never stopped
		// here when the setting is off.
		if(Common.isTuisong){
			Intent restart=new Intent();
			restart.setClass(MainActivity.this, LocalService.class);
			startService(restart);
		}
		// Clears the shake lock in case a pending 2000 ms unlock was left behind while the screen
		// was away.
		Common.isLockyaoyiyao=false;
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}

	
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		// Events are ignored unless the isYaoyiyao setting is on.
		if(Common.isYaoyiyao){
		int sensorType = event.sensor.getType();  
		//values[0]:X轴，values[1]：Y轴，values[2]：Z轴  
	        float[] values = event.values;  
	        float x=values[0];
	        float y=values[1];
	        float z=values[2];
	        if (sensorType == Sensor.TYPE_ACCELEROMETER) {   
	                  
	               
	                  // The first event after a reset records its values as the baseline and the
	                  // time. Its own time gap is then close to zero, so it returns below without
	                  // comparing anything.
	                  if(lasttime==-1){
	                	  lasttime=System.currentTimeMillis();
	                	  lastX=x;
	                	  lastY=y;
	                	  lastZ=z;
	                  }
	                  long curtime=System.currentTimeMillis();
	                  // Events within 10 ms of the last accepted one are dropped. Each accepted
	                  // event moves the time mark, so the deltas are measured between accepted
	                  // samples only.
	                  if((curtime-lasttime)>10){
	                	  lasttime=curtime;
	                  }else{
	                	  return;
	                  }
	                  //获得x,y,z  的变化值  
	                  float deltax=x-lastX;  
	                  float deltay=y-lastY;  
	                  float deltaz=z-lastZ; 
	                  lastX=x;
	                  lastY=y;
	                  lastZ=z;
	                  // The length of the change vector between samples decides a shake. For
	                  // example, deltas of (6, 5, 0) give about 7.8 and are ignored, while (6, 6,
	                  // 0) give about 8.49 and toggle the theme.
	                  double magnitude = Math.sqrt((deltax * deltax + deltay * deltay  
	                        + deltaz * deltaz)); 
	                  // The lock stops one shake from toggling again and again. It is set here and
	                  // cleared 2000 ms later on the main handler.
	                  if (magnitude >= 8&&!Common.isLockyaoyiyao) {  
	                	  Common.isLockyaoyiyao=true;
	                	  if(Common.isYejian){
	                		  Common.isYejian=false;
	                	  }else{
	                		  Common.isYejian=true;
	                	  }
	                   	 ChangeTheme.LayoutStyle(HomeFragment.mainpage.main_buju,Common.isYejian);
	   	                 ChangeTheme.LayoutStyle((RelativeLayout)this.findViewById(R.id.main),Common.isYejian);
	   	                 ChangeTheme.ListDivider(HomeFragment.mainpage, HomeFragment.mainpage.mStickyList,Common.isYejian);
	   	                 HomeFragment.mainpage.mAdapter.notifyDataSetInvalidated();
	   	                 // Resetting lasttime makes the next event start a new baseline instead of
	   	                 // comparing against values taken before the toggle.
	   	                 lasttime=-1;
	   	              handler.postDelayed(new Runnable(){

						@Override
						public void run() {
							 Common.isLockyaoyiyao=false;
			                	 
							
						}},2000);
	   	                 
	                      
	                  }  
	           
	           
	        }  
		}
	        
	}
	@Override
	 protected void onPause() {
	      mSensorManager.unregisterListener(this);  
	      super.onPause();  
	        
	 }  
	@Override
	protected void onStop() {
       // Unregistering again here leaves the listener off even if onPause is skipped.
       mSensorManager.unregisterListener(this);  
        super.onStop();  
    }  
	/**
	 * Request 1002 sends the chosen country back to onActivityResult.
	 */
	public void showSelectCountry(){
		Intent intent=new Intent();
		intent.setClass(this,CountryActivity.class);
		startActivityForResult(intent, 1002);
	}
/**
 * Started without a request code, so returning from it runs nothing in onActivityResult.
 */
public void LoadJiemowen(){
	Intent intent=new Intent();
	intent.setClass(this,DownActivity.class);
	startActivity(intent);
}

}
