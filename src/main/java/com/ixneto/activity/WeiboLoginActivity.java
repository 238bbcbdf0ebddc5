/*
 * An Android screen that either offers Sina and Tencent Weibo login or, when the shared Common
 * flags show an account is already logged in, shows the user's profile, favorites count and bind
 * buttons. onCreate picks the layout. A login success sets a result code, also sends it to the
 * main activity's handler, and finishes. A bind success updates the Common flags, saves them
 * through UserInfo and relabels the button. The istxbind flag tells the two Tencent completion
 * paths whether a bind or a login is in progress. While the profile screen is shown, a shake of
 * the device flips the night theme.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.ixneto.common.Common;
import com.ixneto.task.AccessTokenKeeper;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 微博登录接口
 * 
 */
public class WeiboLoginActivity extends Activity implements View.OnClickListener,
		SensorEventListener {
	/**
	 * Holds the Sina app key, redirect address and scope list; built in loadWeiBoLogin, and
	 * rebuilt before a Sina bind because the profile path never runs loadWeiBoLogin.
	 */
	private WeiboAuth mWeiboAuth;
	/**
	 * Kept in a field so onActivityResult can pass the Sina SSO result to authorizeCallBack; null
	 * until a Sina login or bind starts.
	 */
	private SsoHandler mSsoHandler;
	private SensorManager mSensorManager;
	/**
	 * -1 means no baseline sample yet; onSensorChanged seeds lastX/lastY/lastZ from the next
	 * reading whenever it sees -1.
	 */
	long lasttime = -1;
	private float lastX = 0;
	private float lastY = 0;
	private float lastZ = 0;
	private Oauth2AccessToken mAccessToken;
	private appApplication myapp = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		asyncimageloader = new AsyncImageLoader(this);
		// The Common flags are static, so they outlive this activity. Either flag being true shows
		// the profile screen, whichever account was used to log in.
		if (Common.isSinaLogin || Common.isTecentLogin) {
			loadYonghuxinxi();
		} else {
			loadWeiBoLogin();
		}
	}

	/**
	 * isloadingyonghu is false here, so shake events are ignored on the login layout; mhandler is
	 * taken from the application only on this path.
	 */
	public void loadWeiBoLogin() {
		isloadingyonghu = false;
		setContentView(R.layout.weibologin);
		myapp = (appApplication) getApplication();
		mhandler = myapp.getHandler();
		Button sina_login = (Button) findViewById(R.id.weibologin_sina);
		sina_login.setOnClickListener(this);
		mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
				"http://appask.example/app",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		Button tecent = (Button) findViewById(R.id.weibologin_tecent);
		tecent.setOnClickListener(this);
	}

	/**
	 * Created in loadYonghuxinxi; the bind, unbind and favorites handlers read it, so they only
	 * work from the profile layout.
	 */
	UserInfo userinfo;
	Button sina_unbind;
	Button tx_unbind;
	AsyncImageLoader asyncimageloader;

	/**
	 * The theme is applied before listeners are attached. Login type "0" means Sina and "1" means
	 * Tencent; the profile is only requested when the matching login flag is also set.
	 */
	public void loadYonghuxinxi() {
		isloadingyonghu = true;
		setContentView(R.layout.yonghuxinxi);
		userinfo = new UserInfo(this);
		ChangeYejian();
		RelativeLayout exit = (RelativeLayout) findViewById(R.id.yonghuxinxi_dengchu);
		exit.setOnClickListener(this);
		RelativeLayout shoucang = (RelativeLayout) findViewById(R.id.yonghuxinxi_info_shoucang);
		shoucang.setOnClickListener(this);
		sina_unbind = (Button) findViewById(R.id.yonghuxinxi_bangding_sina_btn);
		sina_unbind.setOnClickListener(this);
		tx_unbind = (Button) findViewById(R.id.yonghuxinxi_bangding_tecent_btn);
		tx_unbind.setOnClickListener(this);
		if (userinfo.readLogintype().equals("0")) {
			if (Common.isSinaLogin) {
				// 获取用户信息接口
				mAccessToken = AccessTokenKeeper.readAccessToken(this);
				mUsersAPI = new UsersAPI(mAccessToken);
				// The stored token must carry a numeric uid, because Long.parseLong throws
				// NumberFormatException on anything else; the reply arrives in mListener.
				long uid = Long.parseLong(mAccessToken.getUid());
				mUsersAPI.show(uid, mListener);
			}
		} else if (userinfo.readLogintype().equals("1") && Common.isTecentLogin) {
			// Reads the token that onAuthPassed saved under the ACCESS_TOKEN key; the reply
			// arrives in httpcallback.
			accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
			AccountModel account = new AccountModel(accessToken);
			api = new UserAPI(account);
			// 获取个人资料
			api.getUserInfo(this, "json", httpcallback, null, 4);
		}
		if (Common.isSinaLogin) {
			sina_unbind.setText("解绑");
		} else {
			sina_unbind.setText("绑定");
		}
		if (Common.isTecentLogin) {
			tx_unbind.setText("解绑");
		} else {
			tx_unbind.setText("绑定");
		}
		// The button for the account used to log in is disabled, matching the login-type guard in
		// onClick that blocks unbinding it.
		if (userinfo.readLogintype().equals("0")) {
			sina_unbind.setEnabled(false);
		} else if (userinfo.readLogintype().equals("1")) {
			tx_unbind.setEnabled(false);
		}
		// Message 0 starts the favorites count load in handler.
		handler.sendEmptyMessage(0);
	}

	/**
	 * Kept as a field so both the posted runnable and onDestroy can dismiss it.
	 */
	ProgressDialog dialog;
	/**
	 * Created as the activity is built on the main thread, so posted runnables run there; it also
	 * runs the delayed shake unlock.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog = ProgressDialog.show(WeiboLoginActivity.this, "",
						"加载中。。。");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Posts JSON built from the stored uid; a null result is treated as a
						// failed request.
						String result = HttpRequest
								.sendPostMessage(
										WeiboLoginActivity.this,
										JsonUtils.getShoucangListJson(userinfo
												.readUid()),
										"http://bbs.example/journal/favorites_list_api.php",
										"utf-8");
						// fall back to the cached copy when the request fails
						final String s;
						if (result != null) {
							s = result;
							// The cache file name is the MD5 of the endpoint address, so each
							// successful response overwrites the same file.
							FileUtils.saveFile(
									Common.PATH + "file/",
									MD5Utils.MD5("http://bbs.example/journal/favorites_list_api.php"),
									result);
						} else {
							s = FileUtils.readFile(
									Common.PATH + "file/",
									MD5Utils.MD5("http://bbs.example/journal/favorites_list_api.php"));
						}
						// Parsing and view updates are posted back to the main thread, since views
						// cannot be touched from the worker thread.
						handler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if (s != null) {
									try {
										JSONObject json = new JSONObject(s);
										// The count is shown only when "msg" is 1. "data" holds an
										// array encoded as a string, so it is parsed a second
										// time; an array of three entries shows "3".
										if (json.getInt("msg") == 1) {
											JSONArray data = new JSONArray(
													json.getString("data"));
											TextView shoucang_num = (TextView) findViewById(R.id.yonghuxinxi_info_shoucang_num);
											shoucang_num.setText(data.length()
													+ "");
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

			default:
				break;
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Handles clicks from both layouts; only the ids of the layout currently set can fire.
		switch (v.getId()) {
		case R.id.weibologin_sina:
			// A new SsoHandler is made on each press and kept in the field so onActivityResult
			// reaches it.
			mSsoHandler = new SsoHandler(WeiboLoginActivity.this, mWeiboAuth);
			mSsoHandler.authorize(new WeiboAuthListener() {

				@Override
				public void onWeiboException(WeiboException e) {
					Toast.makeText(WeiboLoginActivity.this, "授权失败",
							Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onComplete(Bundle values) {
					Intent i = new Intent();
					// A valid Sina token bundle is handed over through Common.result_values. The
					// returned Intent stays empty, and code 101 goes both to setResult and to the
					// main handler.
					if (Oauth2AccessToken.parseAccessToken(values).isSessionValid()) {
						Common.result_values = values;
						WeiboLoginActivity.this.setResult(Common.RESULT_SINA, i);
						mhandler.sendEmptyMessage(Common.RESULT_SINA);
						WeiboLoginActivity.this.finish();
					}
				}

				@Override
				public void onCancel() {

				}
			});
			break;
		case R.id.weibologin_tecent:
			// The Tencent key and secret come from the SDK's config properties; Long.valueOf
			// requires APP_KEY to be numeric.
			long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			String app_secret = Util.getConfig().getProperty("APP_KEY_SEC");
			auth(appid, app_secret);
			break;
		case R.id.yonghuxinxi_info_shoucang: {
			Intent intent = new Intent();
			intent.setClass(this, ShoucangActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.yonghuxinxi_bangding_sina_btn:
			if (Common.isSinaLogin) {
				// the account used to log in cannot be unbound here
				if (!userinfo.readLogintype().equals("0")) {
					// Unbinding clears the stored Sina token, then the flag and its saved copy,
					// then the label.
					AccessTokenKeeper.clear(this);
					Common.isSinaLogin = false;
					userinfo.save("issinalogin", Common.isSinaLogin);
					sina_unbind.setText("绑定");
				}
			} else {
				// Rebuilt here because mWeiboAuth is still null when the screen was opened through
				// loadYonghuxinxi.
				mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY",
						"http://appask.example/app",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				mSsoHandler = new SsoHandler(WeiboLoginActivity.this,
						mWeiboAuth);
				mSsoHandler.authorize(new WeiboAuthListener() {

					@Override
					public void onWeiboException(WeiboException e) {
						Toast.makeText(WeiboLoginActivity.this, "授权失败",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onComplete(Bundle values) {
						// Unlike the login path, a bind saves the token with AccessTokenKeeper and
						// stays on this screen.
						mAccessToken = Oauth2AccessToken.parseAccessToken(values);
						if (mAccessToken.isSessionValid()) {
							AccessTokenKeeper.writeAccessToken(WeiboLoginActivity.this, mAccessToken);
							Common.isSinaLogin = true;
							userinfo.save("issinalogin", Common.isSinaLogin);
							sina_unbind.setText("解绑");
						}
					}

					@Override
					public void onCancel() {

					}
				});
			} 
			break;
		case R.id.yonghuxinxi_bangding_tecent_btn:
			if (Common.isTecentLogin) {
				// the account used to log in cannot be unbound here
				if (!userinfo.readLogintype().equals("1")) {
					Util.clearSharePersistent(this);
					Common.isTecentLogin = false;
					userinfo.save("istecentlogin", Common.isTecentLogin);
					tx_unbind.setText("绑定");
				}
			} else {
				// Set before auth starts, so both completion paths, onAuthPassed and
				// onActivityResult, treat success as a bind.
				istxbind = true;
				appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
				app_secret = Util.getConfig().getProperty("APP_KEY_SEC");
				auth(appid, app_secret);
			}
			break;
		case R.id.yonghuxinxi_dengchu:
			// Logout only returns RESULT_EXIT to the caller; the login flags are left for the
			// caller to handle.
			setResult(Common.RESULT_EXIT);
			finish();
			break;
		}
	}

	/**
	 * Handles the Tencent profile reply. The result object's text is parsed, then its "data"
	 * string is parsed again to read "nick" and "head".
	 */
	private HttpCallback httpcallback = new HttpCallback() {
		@Override
		public void onResult(Object object) {
			ModelResult mResult = (ModelResult) object;

			try {
				JSONObject json = new JSONObject(mResult.getObj().toString());
				JSONObject data = new JSONObject(json.getString("data"));
				TextView yonghu_name = (TextView) findViewById(R.id.yonghuxinxi_info_nick);
				if (yonghu_name != null) {
					yonghu_name.setText(data.get("nick").toString());
				}
				ImageView yonghu_head = (ImageView) findViewById(R.id.yonghuxinxi_info_touxiang);
				// The path segment 120 is appended to the head address, so a head of "h" is
				// requested as "h/120".
				String imgurl = data.get("head").toString() + "/" + 120;
				// loadDrawable returns an image it already holds, or null and calls imageLoaded
				// later; on null the placeholder shows until the callback replaces it.
				Drawable cacheImage = asyncimageloader.loadDrawable(imgurl,
						new AsyncImageLoader.ImageCallback() {
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								// The view is looked up again by id when the image arrives; the
								// null check covers a layout without that view.
								ImageView imageViewByTag = (ImageView) findViewById(R.id.yonghuxinxi_info_touxiang);
								if (imageViewByTag != null) {
									imageViewByTag
											.setBackgroundDrawable(imageDrawable);
								}
							}
						});
				if (cacheImage == null) {
					yonghu_head
							.setBackgroundResource(R.drawable.loginweibo);
				} else {
					yonghu_head.setBackgroundDrawable(cacheImage);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	};
	private UsersAPI mUsersAPI;
	/**
	 * Handles the Sina users/show reply: the screen name and large avatar fill the same views the
	 * Tencent path uses.
	 */
	private RequestListener mListener = new RequestListener() {

		@Override
		public void onComplete(String response) {
			// An empty response or an unparseable user leaves the screen unchanged.
			if (!TextUtils.isEmpty(response)) {
				User user = User.parse(response);
				if (user != null) {
					TextView yonghu_name = (TextView) findViewById(R.id.yonghuxinxi_info_nick);
					if (yonghu_name != null) {
						yonghu_name.setText(user.screen_name);
					}
					ImageView yonghu_head = (ImageView) findViewById(R.id.yonghuxinxi_info_touxiang);
					String imgurl = user.avatar_large;
					Drawable cacheImage = asyncimageloader.loadDrawable(imgurl,
							new AsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl) {
									ImageView imageViewByTag = (ImageView) findViewById(R.id.yonghuxinxi_info_touxiang);
									if (imageViewByTag != null) {
										imageViewByTag
												.setBackgroundDrawable(imageDrawable);
									}
								}
							});
					if (cacheImage == null) {
						yonghu_head
								.setBackgroundResource(R.drawable.loginweibo);
					} else {
						yonghu_head.setBackgroundDrawable(cacheImage);
					}
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			// The exception message is parsed as a Sina error and shown in a long toast.
			ErrorInfo info = ErrorInfo.parse(e.getMessage());
			Toast.makeText(WeiboLoginActivity.this, info.toString(),
					Toast.LENGTH_LONG).show();
		}
	};
	private String accessToken;
	private UserAPI api;
	/**
	 * The main activity's handler; RESULT_SINA or RESULT_TECENT sent here tells it a login
	 * finished.
	 */
	private MainActivity.MyHandler mhandler = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			android.content.Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Request 1000 is the Authorize activity that auth starts when SSO is not available.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			if (istxbind) {
				istxbind = false;
				Common.isTecentLogin = true;
				userinfo.save("istecentlogin", Common.isTecentLogin);
				tx_unbind.setText("解绑");
			} else {
				setResult(Common.RESULT_TECENT);
				mhandler.sendEmptyMessage(Common.RESULT_TECENT);
				finish();
			}
		}
		// Forwarded whatever the request code, so the Sina SDK can pick out its own result.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	/**
	 * True only while the profile layout is shown; gates shake handling.
	 */
	private boolean isloadingyonghu = false;
	private boolean istxbind = false;

	/**
	 * Registers a listener, then AuthHelper.auth starts SSO. If the Tencent app is missing or its
	 * version does not match, the Authorize activity runs instead and its result comes back
	 * through onActivityResult with request 1000.
	 */
	private void auth(long appid, String app_secret) {
		final Activity activity = this;
		AuthHelper.register(this, appid, app_secret, new OnAuthListener() {

			@Override
			public void onWeiboVersionMisMatch() {
				AuthHelper.unregister(WeiboLoginActivity.this);
				Intent i = new Intent(WeiboLoginActivity.this,
						Authorize.class);
				WeiboLoginActivity.this.startActivityForResult(i, 1000);
			}

			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(WeiboLoginActivity.this);
				Intent i = new Intent(WeiboLoginActivity.this,
						Authorize.class);
				WeiboLoginActivity.this.startActivityForResult(i, 1000);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// Each token field is saved under its own key; AUTHORIZETIME is the current time
				// in whole seconds.
				if (token != null) {
					Util.saveSharePersistent(activity, "ACCESS_TOKEN",
							token.accessToken);
					Util.saveSharePersistent(activity, "EXPIRES_IN",
							String.valueOf(token.expiresIn));
					Util.saveSharePersistent(activity, "OPEN_ID",
							token.openID);
					Util.saveSharePersistent(activity, "OPEN_KEY",
							token.omasKey);
					Util.saveSharePersistent(activity, "REFRESH_TOKEN",
							token.refreshToken);
					Util.saveSharePersistent(activity, "CLIENT_ID", Util
							.getConfig().getProperty("APP_KEY"));
					Util.saveSharePersistent(activity, "AUTHORIZETIME",
							String.valueOf(System.currentTimeMillis() / 1000l));

				}
				// The listener is unregistered before the outcome is acted on.
				AuthHelper.unregister(WeiboLoginActivity.this);
				// As in onActivityResult, a bind from the user info screen is recorded and the
				// screen stays; a login ends with result 102, also sent to the main handler, then
				// finish.
				if (istxbind) {
					istxbind = false;
					Common.isTecentLogin = true;
					userinfo.save("istecentlogin", Common.isTecentLogin);
					tx_unbind.setText("解绑");
				} else {
					WeiboLoginActivity.this.setResult(Common.RESULT_TECENT);
					WeiboLoginActivity.this.mhandler.sendEmptyMessage(Common.RESULT_TECENT);
					WeiboLoginActivity.this.finish();
				}
			}

			@Override
			public void onAuthFail(int result, String err) {
				// A failure only unregisters; no message is shown and no flag changes.
				AuthHelper.unregister(WeiboLoginActivity.this);

			}
		});
		AuthHelper.auth(this, "");
	}

	/**
	 * Reapplies day or night styling from Common.isYejian to every themed view of the profile
	 * layout; called on load and after each shake toggle.
	 */
	public void ChangeYejian() {
		ChangeTheme.LayoutStyle(
				(RelativeLayout) findViewById(R.id.yonghuxinxi_buju),
				Common.isYejian);
		ChangeTheme.TextViewStyle(
				(TextView) findViewById(R.id.yonghuxinxi_info_nick),
				Common.isYejian);
		ChangeTheme.TextViewStyle(
				(TextView) findViewById(R.id.yonghuxinxi_info_shoucang_num),
				Common.isYejian);
		ChangeTheme.TextViewStyle(
				(TextView) findViewById(R.id.yonghuxinxi_info_shoucang_txt),
				Common.isYejian);
		ChangeTheme.TextViewStyle(
				(TextView) findViewById(R.id.yonghuxinxi_bangding_sina_txt),
				Common.isYejian);
		ChangeTheme.TextViewStyle(
				(TextView) findViewById(R.id.yonghuxinxi_bangding_tecent_txt),
				Common.isYejian);
		ChangeTheme.TextViewStyle(
				(TextView) findViewById(R.id.yonghuxinxi_dengchu_txt),
				Common.isYejian);
		ChangeTheme.layoutDrawable(
				(RelativeLayout) findViewById(R.id.yonghuxinxi_bangding),
				Common.isYejian);
		ChangeTheme.layoutDrawable(
				(RelativeLayout) findViewById(R.id.yonghuxinxi_info),
				Common.isYejian);
		ChangeTheme.layoutDrawable(
				(RelativeLayout) findViewById(R.id.yonghuxinxi_dengchu),
				Common.isYejian);
		ChangeTheme.ImgResource(
				(ImageView) findViewById(R.id.yonghuxinxi_info_touxiang),
				R.drawable.login2, R.drawable.login3, Common.isYejian);
		ChangeTheme.ImgResource(
				(ImageView) findViewById(R.id.yonghuxinxi_line1),
				R.drawable.line_day, R.drawable.line_night, Common.isYejian);
		ChangeTheme.ImgResource(
				(ImageView) findViewById(R.id.yonghuxinxi_line2),
				R.drawable.line_day, R.drawable.line_night, Common.isYejian);
		ChangeTheme.Daohang(
				(RelativeLayout) findViewById(R.id.yonghuxinxi),
				Common.isYejian);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the lock on resume lets a shake toggle the theme right away on return to this
		// screen.
		mSensorManager.registerListener(this, mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
		Common.isLockyaoyiyao = false;

	}

	@Override
	protected void onStop() {
		// Unregistered in onStop, so no readings arrive while the screen is hidden.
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
		// Shakes count only on the profile screen and only when the global shake setting is on.
		if (isloadingyonghu && Common.isYaoyiyao) {
			int sensorType = event.sensor.getType();
			final float x = event.values[0];
			final float y = event.values[1];
			final float z = event.values[2];

			if (sensorType == Sensor.TYPE_ACCELEROMETER) {
				if (lasttime == -1) {
					lasttime = System.currentTimeMillis();
					lastX = x;
					lastY = y;
					lastZ = z;
				}
				long curTime = System.currentTimeMillis();
				// Readings less than 10 ms after the last accepted one are skipped, and deltas are
				// measured between accepted readings.
				if ((curTime - lasttime) > 10) {
					lasttime = curTime;
					float deltaX = x - lastX;
					float deltaY = y - lastY;
					float deltaZ = z - lastZ;
					lastX = x;
					lastY = y;
					lastZ = z;
					// Magnitude of the change. Deltas (6, 5, 3) give sqrt(70) ≈ 8.37, which passes
					// the threshold of 8; deltas (4, 4, 4) give sqrt(48) ≈ 6.93, which does not.
					double result = Math.sqrt(deltaX * deltaX + deltaY
							* deltaY + deltaZ * deltaZ);
					// a strong shake toggles night mode, then locks for two seconds
					if ((result >= 8) && (!Common.isLockyaoyiyao)) {
						Common.isLockyaoyiyao = true;
						if (Common.isYejian) {
							Common.isYejian = false;
						} else {
							Common.isYejian = true;
						}
						ChangeYejian();
						// The reset makes the next reading the new baseline, so its delta is zero
						// and the same motion cannot toggle twice.
						lasttime = -1;
						// The lock is global in Common; this post clears it after 2000 ms, as does
						// onResume.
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
