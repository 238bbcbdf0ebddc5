/*
 * Covers Sina and Tencent sign-in from the side menu, the user screen that binds the other account
 * and signs out, and the country screen that follows a sign-in. openLogin taps the menu's weibo
 * row and opens whatever screen it starts. authorize runs the Tencent Authorize screen and returns
 * RESULT_OK to the activity that started it. Results are checked in the menu text, UserInfo, the
 * Common flags and server.lastRequest.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.SaveUserMsg;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.junit.Test;

public class SignInTest extends AppTestBase {

	@Test
	public void sinaSignInPutsTheNickInTheMenuSavesTheUserAndAsksForCountries() {
		MainActivity main = startHome();
		WeiboLoginActivity login = openLogin(main);
		login.findViewById(R.id.weibologin_sina).performClick();
		waitFor("the nick", () -> "新浪读者".equals(text(main, R.id.setting_weibologin)));
		UserInfo user = new UserInfo(main);
		// Sina sign-in saves the uid, login type "0" and the Sina flag. Home then moves on to the
		// country screen.
		assertEquals("1900000001", user.readUid());
		assertEquals("0", user.readLogintype());
		assertTrue(user.readsinalogin());
		assertEquals(CountryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		// After resetCommon, a fresh home must read the saved user and show the nick again.
		resetCommon();
		MainActivity restarted = startHome();
		assertEquals("新浪读者", text(restarted, R.id.setting_weibologin));
	}

	@Test
	public void tencentSignInGoesThroughAuthorize() {
		MainActivity main = startHome();
		WeiboLoginActivity login = openLogin(main);
		login.findViewById(R.id.weibologin_tecent).performClick();
		authorize(login);
		waitFor("the nick", () -> "腾讯读者".equals(text(main, R.id.setting_weibologin)));
		// Tencent sign-in saves login type "1".
		assertEquals("1", new UserInfo(main).readLogintype());
		assertTrue(Common.isTecentLogin);
		assertEquals(CountryActivity.class.getName(), nextStarted(main).getComponent().getClassName());
	}

	@Test
	public void theUserScreenShowsTheUserBindsTheOtherAccountAndSignsOut() {
		MainActivity main = startHome();
		openLogin(main).findViewById(R.id.weibologin_sina).performClick();
		waitFor("the sign-in", () -> Common.isSinaLogin);
		// A favourite is posted straight to the server for the signed-in uid, so the user screen's
		// count must read 1 and the favourites list must show news 130.
		HttpRequest.sendPostMessage(JsonUtils.ShoucangJson("130", "1900000001"),
				"http://bbs.example/journal/favorites_api.php", "utf-8");
		WeiboLoginActivity user = openLogin(main);
		assertEquals("新浪读者", text(user, R.id.yonghuxinxi_info_nick));
		waitFor("the favourites count", () -> "1".equals(text(user, R.id.yonghuxinxi_info_shoucang_num)));
		// While signed in through Sina, the Sina bind button is disabled.
		assertFalse(user.findViewById(R.id.yonghuxinxi_bangding_sina_btn).isEnabled());
		user.findViewById(R.id.yonghuxinxi_info_shoucang).performClick();
		ShoucangActivity favourites = open(ShoucangActivity.class, shadowOf(user).getNextStartedActivity());
		waitFor("the favourites", () -> favourites.shoucang_listitem.size() == 1);
		assertEquals("130", favourites.shoucang_listitem.get(0).get("tid"));
		// The Tencent button cycles: it binds through Authorize, unbinds on the next tap, and with
		// clientInstalled set binds again without Authorize. Its label follows the state.
		user.findViewById(R.id.yonghuxinxi_bangding_tecent_btn).performClick();
		authorize(user);
		assertTrue(Common.isTecentLogin);
		assertEquals("解绑", text(user, R.id.yonghuxinxi_bangding_tecent_btn));
		user.findViewById(R.id.yonghuxinxi_bangding_tecent_btn).performClick();
		assertFalse(Common.isTecentLogin);
		assertEquals("绑定", text(user, R.id.yonghuxinxi_bangding_tecent_btn));
		AuthHelper.clientInstalled = true;
		user.findViewById(R.id.yonghuxinxi_bangding_tecent_btn).performClick();
		assertTrue(Common.isTecentLogin);
		assertEquals("解绑", text(user, R.id.yonghuxinxi_bangding_tecent_btn));
		assertFalse(user.isFinishing());
		// Sign-out sets RESULT_EXIT. Home, given that result, must restore the menu's default
		// text, clear the saved uid and drop the Sina flag.
		user.findViewById(R.id.yonghuxinxi_dengchu).performClick();
		assertEquals(Common.RESULT_EXIT, shadowOf(user).getResultCode());
		shadowOf(main).receiveResult(new Intent(main, WeiboLoginActivity.class), Common.RESULT_EXIT, null);
		assertEquals(main.getString(R.string.useweibo), text(main, R.id.setting_weibologin));
		assertEquals("", new UserInfo(main).readUid());
		assertFalse(Common.isSinaLogin);
	}

	@Test
	public void countriesLoadTickedAndTickingSendsThem() {
		startHome();
		// For uid 1002, the server's saved selection ticks rows 1 and 2. Ticking row 0 must save
		// "1,2,3" under "country" and send the same list to the country API.
		new UserInfo(org.robolectric.RuntimeEnvironment.getApplication()).save("uid", "1002");
		CountryActivity countries = open(CountryActivity.class, new Intent());
		waitFor("the selection", () -> Boolean.TRUE.equals(countries.list.get(1).get("ischecked")));
		assertTrue(Boolean.TRUE.equals(countries.list.get(2).get("ischecked")));
		tick(countries, 0);
		assertEquals("1,2,3", new SaveUserMsg(countries).read("country", ""));
		waitFor("country_api with the new selection", () -> server.lastRequest("country_api.php") != null
				&& "1,2,3".equals(server.lastRequest("country_api.php").optString("country")));
	}

	@Test
	public void aFirstSignInSendsTheUserAndNoCountryKeepsTheScreenOpen() {
		startHome();
		UserInfo user = new UserInfo(org.robolectric.RuntimeEnvironment.getApplication());
		user.save("uid", "1003");
		// "islogin" saved as "0" marks a first sign-in. uid 1003 starts with no countries, and its
		// first tick sends the user record with country "1".
		user.save("islogin", "0");
		CountryActivity countries = open(CountryActivity.class, new Intent());
		waitFor("the empty selection", () -> server.lastRequest("country_selected_api.php") != null);
		settle();
		tick(countries, 0);
		waitFor("user_api", () -> server.lastRequest("user_api.php") != null);
		assertEquals("1", server.lastRequest("user_api.php").optString("country"));
		// Unticking the only country and pressing back must show a prompt and keep the screen
		// open.
		tick(countries, 0);
		countries.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("请至少关注一个国家", dialogMessage());
		assertFalse(countries.isFinishing());
	}

	private static void tick(CountryActivity countries, int position) {
		ListView list = (ListView) countries.findViewById(R.id.country_list);
		// Builds a fresh row view for the position and taps its layout, which toggles that
		// country.
		ReaderTest.row(list, position).findViewById(R.id.country_buju).performClick();
	}

	static WeiboLoginActivity openLogin(MainActivity main) {
		main.findViewById(R.id.setting_loginweibo).performClick();
		// The started intent is opened as it is, so the current sign-in state decides whether the
		// login buttons or the user's details show.
		return open(WeiboLoginActivity.class, shadowOf(main).getNextStartedActivity());
	}

	/** Runs the Tencent Authorize screen the activity opened and hands its result back. */
	static void authorize(Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Authorize.class.getName(), intent.getComponent().getClassName());
		Authorize authorize = open(Authorize.class, intent);
		// Authorize must finish by itself. Its RESULT_OK is then delivered by hand, because
		// Robolectric does not pass results between activities.
		assertTrue(authorize.isFinishing());
		shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
	}
}
