/*
 * Posts a comment on an item, identified by the "nid" extra of the launching intent, and can also
 * share the same text to Sina and Tencent Weibo. The share checkboxes are hidden when
 * Common.isShare is off. Otherwise each box is prechecked and its API client built from the stored
 * token when the matching login flag is set, and checking a box later either rebuilds the client
 * or starts that service's authorization. Publishing sends the share calls first without waiting
 * on them, then hands message 0 to pinglunHandler, which posts the comment on a worker thread and
 * shows the outcome through the handler held by appApplication.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.ixneto.common.Common;
import com.ixneto.task.AccessTokenKeeper;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WritePinglunActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{
	
	ProgressDialog dialog;

	EditText writepinglun_info;
	UserInfo userinfo;
	CheckBox share_sina, share_tecent;
	
	/**
	 * Null until a token is read from storage or set by a successful authorization. When the Sina
	 * login flag is off, its being null decides whether checking the Sina box starts
	 * authorization.
	 */
	private Oauth2AccessToken mAccessToken = null;// 新浪用
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	private StatusesAPI mStatusesAPI;
	/**
	 * The empty string means no Tencent token has been loaded. Together with a false login flag,
	 * that makes checking the Tencent box start authorization.
	 */
	private String accessToken = "";// 腾讯用
	private appApplication myapp = null;
    WeiboAPI weiboapi;   
	/**
	 * Taken from appApplication, it is used to post the comment result and to send
	 * Common.RESULT_TECENT after Tencent authorization. It is expected to have been stored through
	 * setHandler before this activity posts to it.
	 */
	private MainActivity.MyHandler mhandler = null;
	/**
	 * Receives the Tencent addWeibo result and ignores it, so a failed share is not reported to
	 * the user.
	 */
	private HttpCallback httpcallback= new HttpCallback() {

		@Override
		public void onResult(Object result) {
			
		}};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writepinglun);
		
		userinfo = new UserInfo(this);
		
		// The cast relies on appApplication being the application class the app runs with.
		myapp = (appApplication) this.getApplication();
		mhandler = myapp.getHandler();

		Button fabu = (Button) findViewById(R.id.writepinglun_fabu);
		fabu.setOnClickListener(this);
		share_sina = (CheckBox) findViewById(R.id.writepinglun_sina);
		share_sina.setOnCheckedChangeListener(this);
		share_tecent = (CheckBox) findViewById(R.id.writepinglun_tecent);
		share_tecent.setOnCheckedChangeListener(this);

		writepinglun_info = (EditText) findViewById(R.id.writepinglun_info);

		if (!Common.isShare) {// 未开启分享
			share_sina.setVisibility(View.GONE);
			share_tecent.setVisibility(View.GONE);
		} else {
			// The listener is already attached, so if the box was unchecked, setChecked(true)
			// fires onCheckedChanged, which reads the token and builds StatusesAPI; the two lines
			// below then build it again from the same stored token.
			if (Common.isSinaLogin) {
				// 看是否登陆过了
				share_sina.setChecked(true);
				mAccessToken = AccessTokenKeeper.readAccessToken(this);
				mStatusesAPI = new StatusesAPI(mAccessToken);
			}
			if (Common.isTecentLogin) {
				// 看是否登陆过了
				share_tecent.setChecked(true);
				accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
				AccountModel account = new AccountModel(accessToken);
				weiboapi = new WeiboAPI(account);
			}
		}
		ChangeYejian();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.writepinglun_fabu:
			// Empty text only shows a prompt. Whitespace-only text is not rejected and is sent as
			// is.
			if(!writepinglun_info.getText().toString().equals("")){
				if(Common.isShare){
					// A share runs only when its box is checked and its client exists, so a
					// checked box whose authorization has not finished shares nothing. The Sina
					// callbacks are empty.
					if(share_sina.isChecked() && mStatusesAPI != null){
						mStatusesAPI.update(writepinglun_info.getText().toString(), "0.0", "0.0", new RequestListener() {
							@Override
							public void onWeiboException(WeiboException e) {
							}
							@Override
							public void onComplete(String response) {
							}
						});
					}
					if(share_tecent.isChecked() && weiboapi != null){
						weiboapi.addWeibo(this, writepinglun_info.getText().toString(), "json", 0.0, 0.0, 0, 0, httpcallback, null, 4);
					}
				}
				// The comment is posted whatever happens to the shares above.
				pinglunHandler.sendEmptyMessage(0);
			}else{
				new AlertDialog.Builder(this)
				.setTitle("请输入评论！")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
			}
			break;
		}
	}
	
	private Handler pinglunHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				dialog = ProgressDialog.show(WritePinglunActivity.this, "", "加载中。。。");
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The user id comes from UserInfo, and the comment text is read from the
						// EditText on this worker thread.
						Intent in = getIntent();
						String uid = userinfo.readUid();
						String nid = in.getExtras().getString("nid");
						final String pinglunresult = HttpRequest.sendPostMessage(WritePinglunActivity.this, 
								JsonUtils.WritePinglunJson(uid, writepinglun_info.getText().toString(), nid), 
								"http://bbs.app.example/journal/comments_api.php", "utf-8");
						// Unlike the request, the result dialogs go through the application-level
						// handler rather than pinglunHandler, so they run on that handler's
						// looper.
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								if(pinglunresult != null){
									try {
										JSONObject pinglunJson = new JSONObject(pinglunresult);
										int msg = pinglunJson.getInt("msg");
										// Success requires an integer "msg" of 1; any other value,
										// unparsable JSON or a missing "msg" shows a failure. Only
										// the success dialog closes the activity.
										if(msg == 1){
											new AlertDialog.Builder(WritePinglunActivity.this)
											.setTitle("提示")
											.setMessage("评论成功！")
											.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													finish();
												}
											}).show();
										}else{
											new AlertDialog.Builder(WritePinglunActivity.this)
											.setTitle("提示")
											.setMessage("评论失败！")
											.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
										}
									} catch (JSONException e) {
										e.printStackTrace();
										new AlertDialog.Builder(WritePinglunActivity.this).setTitle("提示")
										.setMessage("评论失败！").setNegativeButton("关闭", null).show();
									}
								}else{
									new AlertDialog.Builder(WritePinglunActivity.this)
									.setTitle("提示")
									.setMessage("评论失败！请检查网络！")
									.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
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
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.writepinglun_sina:
			// Unchecking does nothing. A client built earlier stays, and onClick skips it only
			// because isChecked() returns false.
			if (isChecked) {
				if (Common.isSinaLogin) {
					mAccessToken = AccessTokenKeeper.readAccessToken(this);
					mStatusesAPI = new StatusesAPI(mAccessToken);
				} else {
					// Without the login flag, a token already obtained by an earlier authorization
					// in this activity is reused. Otherwise the SSO flow starts, and its listener
					// stores the token, builds the client and records the login both in Common and
					// through UserInfo.
					if (mAccessToken == null) {
						mWeiboAuth = new WeiboAuth(this, "YOUR_SINA_APP_KEY", "http://auth.app.example/app",
								"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
						mSsoHandler = new SsoHandler(this, mWeiboAuth);
						mSsoHandler.authorize(new WeiboAuthListener() {
							@Override
							public void onWeiboException(WeiboException e) {
								Toast.makeText(WritePinglunActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
							}
							@Override
							public void onComplete(Bundle values) {
								Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(values);
								// An invalid session leaves mAccessToken unchanged, so the next
								// check starts authorization again. A cancel changes nothing, and
								// an exception only shows a toast.
								if (token.isSessionValid()) {
									mAccessToken = token;
									AccessTokenKeeper.writeAccessToken(WritePinglunActivity.this,mAccessToken);
									mStatusesAPI = new StatusesAPI(mAccessToken);
									Common.isSinaLogin = true;
									userinfo.save("issinalogin", Common.isSinaLogin);
								}
							}
							@Override
							public void onCancel() {
							}
						});
					}else{
						mStatusesAPI = new StatusesAPI(mAccessToken);
					}
				}
			}
			break;
		case R.id.writepinglun_tecent:
			if (isChecked) {
				if (Common.isTecentLogin) {
					accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
					AccountModel account = new AccountModel(accessToken);
					weiboapi = new WeiboAPI(account);
				} else {
					if (accessToken.equals("")) {
						// APP_KEY and APP_KEY_SEC come from the Tencent SDK config; Long.valueOf
						// needs APP_KEY to be a decimal number.
						long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
			            String app_secret = Util.getConfig().getProperty("APP_KEY_SEC");
				        auth(appid, app_secret);
					} else {
						accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
						AccountModel account = new AccountModel(accessToken);
						weiboapi = new WeiboAPI(account);
					}
				}
			}
			break;
		}
	}
	
	/**
	 * Registers an auth listener with AuthHelper, then starts authorization through the installed
	 * Weibo client; each outcome unregisters the listener. When the client is missing or its
	 * version does not match, the flow falls back to the Authorize activity with request code
	 * 1000, whose result is handled in onActivityResult.
	 */
	private void auth(long appid, String app_secret) {
		AuthHelper.register(this, appid, app_secret, new OnAuthListener() {
			@Override
			public void onWeiBoNotInstalled() {
				AuthHelper.unregister(WritePinglunActivity.this);
				Intent i = new Intent(WritePinglunActivity.this,Authorize.class);
				startActivityForResult(i, 1000);
			}

			@Override
			public void onWeiboVersionMisMatch() {
				AuthHelper.unregister(WritePinglunActivity.this);
				Intent i = new Intent(WritePinglunActivity.this,Authorize.class);
				startActivityForResult(i, 1000);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {
				// With a null token nothing is saved, yet the lines below still read whatever
				// ACCESS_TOKEN is persisted and record the login.
				if (token != null) {
					Context context = WritePinglunActivity.this;
					Util.saveSharePersistent(context,"ACCESS_TOKEN", token.accessToken);
					Util.saveSharePersistent(context,"EXPIRES_IN", token.expiresIn+ "");
					Util.saveSharePersistent(context,"OPEN_ID", token.openID);
					Util.saveSharePersistent(context,"OPEN_KEY", token.omasKey);
					Util.saveSharePersistent(context,"REFRESH_TOKEN", token.refreshToken);
					Util.saveSharePersistent(context,"CLIENT_ID", Util.getConfig().getProperty("APP_KEY"));
					// The authorization time is stored in whole seconds, since currentTimeMillis
					// is divided by 1000.
					Util.saveSharePersistent(context,"AUTHORIZETIME",String.valueOf(System.currentTimeMillis() / 1000l));
				}
				AuthHelper.unregister(WritePinglunActivity.this);
				// As the fallback in onActivityResult, the Tencent API is built from the saved token
				// and the login is recorded, so the comment is shared there too.
				accessToken = Util.getSharePersistent(WritePinglunActivity.this, "ACCESS_TOKEN");
				weiboapi = new WeiboAPI(new AccountModel(accessToken));
				Common.isTecentLogin = true;
				userinfo.save("istecentlogin", Common.isTecentLogin);
				// The same code is set as this activity's result and sent as a message to the
				// application handler.
				setResult(Common.RESULT_TECENT);
				mhandler.sendEmptyMessage(Common.RESULT_TECENT);
			}

			@Override
			public void onAuthFail(int result, String err) {
				AuthHelper.unregister(WritePinglunActivity.this);
			}
		});
		AuthHelper.auth(this, "");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1000:
			// Only request 1000 with RESULT_OK is handled. A cancelled web authorization leaves
			// weiboapi unset, so the box stays checked but nothing is shared.
			if(resultCode == RESULT_OK)
			{
				accessToken = Util.getSharePersistent(this, "ACCESS_TOKEN");
				AccountModel account = new AccountModel(accessToken);
				weiboapi = new WeiboAPI(account);
				Common.isTecentLogin = true;
				userinfo.save("istecentlogin", Common.isTecentLogin);
			}
		}
	}
	
	/**
	 * Applies Common.isYejian to this screen's title bar through ChangeTheme.Daohang, once from
	 * onCreate.
	 */
	public void ChangeYejian() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.writepinglun_title);
		ChangeTheme.Daohang(title, Common.isYejian);
	}
}
