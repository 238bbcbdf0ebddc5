/*
 * Lets the user post the text typed into shareview_info to one of two microblog services, picked
 * by the int extra "type": 0 for the Sina SDK and 1 for the Tencent SDK. onCreate either builds an
 * API client from a stored token or starts authorization, and the authorization callbacks fill
 * mStatusesAPI or weiboapi later. onActivityResult handles the result of the Tencent fallback
 * Authorize screen. The submit click posts only once the matching client exists, so a tap before
 * authorization finishes does nothing. A successful post closes the activity.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;

public class ShareActivity extends Activity implements View.OnClickListener {

	EditText share_info;
	// 新浪微博认证
	private StatusesAPI mStatusesAPI;
	/**
	 * Stays null until it is read from AccessTokenKeeper or parsed from a completed authorization.
	 */
	private Oauth2AccessToken mAccessToken = null;

	private WeiboAuth mWeiboAuth; // 新浪微博认证
	private SsoHandler mSsoHandler; // 新浪微博认证

	// 腾讯微博认证
	WeiboAPI weiboapi;
	/**
	 * Tencent token read from shared preferences. The empty string means none is stored, and that
	 * sends onCreate into auth().
	 */
	private String accessToken = "";

	private appApplication myapp = null;
	/**
	 * Handler taken from the application object; it receives Common.RESULT_TECENT after Tencent
	 * authorization passes.
	 */
	private MainActivity.MyHandler mhandler = null;

	/**
	 * 0 selects the Sina path and 1 the Tencent path, in both onCreate and onClick. Any other
	 * value sets no title and leaves both clients null, so submit does nothing.
	 */
	int type;
	private UserInfo userinfo;// 缓存登陆数据

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shareview);
		// Must come after setContentView, since it looks up shareview_title in the inflated
		// layout.
		ChangeYejian();

		myapp = (appApplication) getApplication();
		mhandler = myapp.getHandler();

		findViewById(R.id.shareview_tijiao).setOnClickListener(this);

		share_info = (EditText) findViewById(R.id.shareview_info);

		Intent intent = getIntent();
		// The launching intent must carry extras. A missing "type" key reads as 0 through
		// Bundle.getInt, which selects the Sina path.
		type = intent.getExtras().getInt("type");
		TextView title = (TextView) findViewById(R.id.shareview_t);
		userinfo = new UserInfo(this);
		switch (type) {
		case 0:
			title.setText(R.string.sharesina);

			// 根据全局变量判断登陆
			if (Common.isSinaLogin) {
				// 缓存读出
				mAccessToken = AccessTokenKeeper.readAccessToken(this);
				// 对statusAPI实例化
				mStatusesAPI = new StatusesAPI(mAccessToken);
			} else {
				// 新浪微博认证
				if (mAccessToken == null) {
					// 对AuthInfo进行实例话获的weiboAuth
					mWeiboAuth = new WeiboAuth(
							this,
							"YOUR_SINA_APP_KEY",
							"http://appask.example/app",
							"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
					// SSO authorization is asynchronous, so mStatusesAPI stays null until
					// onComplete runs with a valid session; until then the submit tap is ignored.
					mSsoHandler = new SsoHandler(this, mWeiboAuth);
					mSsoHandler.authorize(new WeiboAuthListener() {

						@Override
						public void onWeiboException(WeiboException e) {
							Toast.makeText(ShareActivity.this, "授权失败",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onComplete(Bundle values) {
							// A valid token is persisted and the flag saved so that the next launch
							// takes the cached branch above instead of authorizing again.
							mAccessToken = Oauth2AccessToken
									.parseAccessToken(values);
							// An invalid parsed token is dropped without a message, and no client
							// is created.
							if (mAccessToken.isSessionValid()) {
								AccessTokenKeeper.writeAccessToken(
										ShareActivity.this, mAccessToken);
								mStatusesAPI = new StatusesAPI(mAccessToken);

								// 保存登录状态
								Common.isSinaLogin = true;
								userinfo.save("issinalogin", Common.isSinaLogin);
							}
						}

						@Override
						public void onCancel() {

						}
					});
				} else {
					// 缓存读出
					mAccessToken = AccessTokenKeeper.readAccessToken(this);
					// 对statusAPI实例化
					mStatusesAPI = new StatusesAPI(mAccessToken);
				}
			}

			break;

		case 1:
			title.setText(R.string.sharetx);
			// 腾讯认证式读取本地的accesstoken
			accessToken = Util.getSharePersistent(ShareActivity.this,
					"ACCESS_TOKEN");
			// A non-empty stored token builds the client at once without contacting AuthHelper.
			if (!accessToken.equals("")) {
				AccountModel account = new AccountModel(accessToken);
				weiboapi = new WeiboAPI(account);
			} else {
				// The app key and secret come from the Tencent SDK config properties. Long.valueOf
				// throws NumberFormatException if APP_KEY is not numeric.
				long appid = Long.valueOf(Util.getConfig().getProperty(
						"APP_KEY"));
				String app_secret = Util.getConfig()
						.getProperty("APP_KEY_SEC");
				auth(appid, app_secret);
			}

			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shareview_tijiao:

			switch (type) {
			case 0:// sina
				// Null while Sina authorization is pending or has failed, in which case the tap is
				// ignored.
				if (mStatusesAPI != null) {
					// On success a toast is shown and the activity finishes. On failure it stays
					// open, so the same text can be sent again.
					mStatusesAPI.update(share_info.getText().toString(), "0.0",
							"0.0", new RequestListener() {
								@Override
								public void onWeiboException(WeiboException e) {
									Toast.makeText(ShareActivity.this, "分享失败",
											Toast.LENGTH_SHORT).show();
								}

								@Override
								public void onComplete(String response) {
									Toast.makeText(ShareActivity.this, "分享成功",
											Toast.LENGTH_SHORT).show();
									finish();
								}
							});
				}
				break;
			case 1:// tecent
				if (weiboapi != null)
					weiboapi.addWeibo(this, share_info.getText().toString(),
							"json", 0.0, 0.0, 0, 0, httpcallback, null, 4);
				break;
			}
			break;
		}
	}

	/**
	 * Registers a listener with AuthHelper and then starts SSO with AuthHelper.auth. Every
	 * callback unregisters the helper. A version mismatch or a missing client app falls back to
	 * the Authorize screen with request code 1000, which onActivityResult handles. On success the
	 * token fields are saved to shared preferences and read back to build weiboapi.
	 */
	private void auth(long appid, String app_secret) {
		final ShareActivity activity = this;
		AuthHelper.register(this, appid, app_secret, new OnAuthListener() {

			@Override
			public void onWeiboVersionMisMatch() {

				AuthHelper.unregister(ShareActivity.this);
				Intent i = new Intent(ShareActivity.this, Authorize.class);
				startActivityForResult(i, 1000);
			}

			@Override
			public void onWeiBoNotInstalled() {

				AuthHelper.unregister(ShareActivity.this);
				Intent i = new Intent(ShareActivity.this, Authorize.class);
				startActivityForResult(i, 1000);
			}

			@Override
			public void onAuthPassed(String name, WeiboToken token) {

				// A null token skips the saves, so the read-back below yields whatever
				// ACCESS_TOKEN was already stored.
				if (token != null) {
					// 保存token到sharepreference
					Util.saveSharePersistent(activity, "ACCESS_TOKEN",
							token.accessToken);
					Util.saveSharePersistent(activity, "EXPIRES_IN",
							token.expiresIn + "");
					Util.saveSharePersistent(activity, "OPEN_ID", token.openID);
					Util.saveSharePersistent(activity, "OPEN_KEY",
							token.omasKey);
					Util.saveSharePersistent(activity, "REFRESH_TOKEN",
							token.refreshToken);
					Util.saveSharePersistent(activity, "CLIENT_ID", Util
							.getConfig().getProperty("APP_KEY"));
					// Stored in whole seconds; for example, 123456789 ms divided by 1000 gives
					// "123456".
					Util.saveSharePersistent(activity, "AUTHORIZETIME",
							String.valueOf(System.currentTimeMillis() / 1000l));
				}
				AuthHelper.unregister(ShareActivity.this);
				// Notifies the application's handler with Common.RESULT_TECENT before the client
				// is rebuilt here.
				mhandler.sendEmptyMessage(Common.RESULT_TECENT);

				// 腾讯认证式读取本地的accesstoken
				accessToken = Util.getSharePersistent(ShareActivity.this,
						"ACCESS_TOKEN");
				AccountModel account = new AccountModel(accessToken);
				weiboapi = new WeiboAPI(account);
			}

			@Override
			public void onAuthFail(int result, String err) {

				AuthHelper.unregister(ShareActivity.this);
			}
		});
		AuthHelper.auth(this, "");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is the Authorize fallback started from auth(). Only an OK result reads
		// the saved token and records the login in both Common and UserInfo.
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			// 腾讯认证式读取本地的accesstoken
			accessToken = Util.getSharePersistent(ShareActivity.this,
					"ACCESS_TOKEN");
			AccountModel account = new AccountModel(accessToken);
			weiboapi = new WeiboAPI(account);
			// 保存登录状态
			Common.isTecentLogin = true;
			userinfo.save("istecentlogin", Common.isTecentLogin);
		}
	}

	/**
	 * Finishes the activity on any result, since the result object is never inspected.
	 */
	private HttpCallback httpcallback = new HttpCallback() {

		@Override
		public void onResult(Object result) {
			ShareActivity.this.finish();
		}

	};
	
	/**
	 * Styles the shareview_title bar through ChangeTheme.Daohang according to Common.isYejian.
	 */
	public void ChangeYejian() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.shareview_title);
		ChangeTheme.Daohang(title, Common.isYejian);
	}
}
