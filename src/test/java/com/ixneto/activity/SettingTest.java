/*
 * Checks the settings screen. Each toggle row flips one Common flag, and every flag must survive
 * both the return to home and a restart through resetCommon. Clear cache empties the cache folder.
 * Download-now fills it, so a later start with the server down still shows news. Change country
 * needs a sign-in, feedback reports the server's answer, and the apps list opens each app's URL.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.ixneto.common.Common;
import com.ixneto.utils.FileUtils;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;

public class SettingTest extends AppTestBase {
	/**
	 * Same order as settings(): night, auto download, large text, share, push, shake and no
	 * images. The i-th row is expected to flip the i-th flag.
	 */
	private static final int[] ROWS = {R.id.shezhi_yejianmoshi, R.id.shezhi_autodownload, R.id.shezhi_bigtext,
			R.id.shezhi_dianpingfenxiang, R.id.shezhi_tuisong, R.id.shezhi_yaoyiyaoyejian, R.id.shezhi_noimage};

	private static boolean[] settings() {
		return new boolean[] {Common.isYejian, Common.isAutodownload, Common.isDazihao, Common.isShare,
				Common.isTuisong, Common.isYaoyiyao, Common.isNoImg};
	}

	@Test
	public void eachToggleIsKeptAfterReturningHomeAndAfterARestart() {
		MainActivity main = startHome();
		boolean[] before = settings();
		main.findViewById(R.id.setting_shezhi).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		SettingActivity setting = open(SettingActivity.class, intent);
		// Every row is clicked once, so each flag must end opposite to its start, whatever its
		// default.
		for (int row : ROWS) {
			setting.findViewById(row).performClick();
		}
		boolean[] flipped = settings();
		for (int i = 0; i < ROWS.length; i++) {
			assertTrue(flipped[i] != before[i]);
		}
		// Back must finish the screen. Its result code goes to home, which must then paint its
		// layout in the night colour, rgb 52,52,52.
		setting.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(setting.isFinishing());
		shadowOf(main).receiveResult(intent, shadowOf(setting).getResultCode(), null);
		assertEquals(Color.rgb(52, 52, 52), ((ColorDrawable) HomeFragment.mainpage.main_buju.getBackground()).getColor());
		// Clearing Common and starting home again reloads the flags from storage, and they must
		// equal the flipped ones.
		resetCommon();
		startHome();
		assertArrayEquals(flipped, settings());
	}

	@Test
	public void clearCacheEmptiesTheCacheFolder() {
		// Seeds one file so the clear has something to remove. The folder itself must remain,
		// empty, for list() to return zero names.
		FileUtils.saveFile(Common.PATH + "file/", "cached", "{}");
		SettingActivity setting = open(SettingActivity.class, new Intent());
		setting.findViewById(R.id.shezhi_qingchuhuancun).performClick();
		assertEquals("清除成功！", dialogMessage());
		assertEquals(0, new File(Common.PATH + "file/").list().length);
	}

	@Test
	public void downloadNowIsWhatAStartWithTheServerDownShows() throws Exception {
		startHome();
		SettingActivity setting = open(SettingActivity.class, new Intent());
		setting.findViewById(R.id.shezhi_mashangxiazai).performClick();
		File cache = new File(Common.PATH + "file/");
		// Waits for any cached file whose text holds a "content" key.
		waitFor("the download", () -> Arrays.stream(cache.list())
				.anyMatch(name -> String.valueOf(FileUtils.readFile(cache.getPath(), name)).contains("\"content\"")));
		serverDown();
		resetCommon();
		startHome();
		// With the server down and Common cleared, home must show 30 items from the cache, three
		// times the ten of a live page zero.
		assertEquals(30, HomeFragment.mainpage.mAdapter.getCount());
	}

	@Test
	public void changeCountryAsksToSignInFirst() {
		SettingActivity setting = open(SettingActivity.class, new Intent());
		// Signed out, change country opens the login screen. Once the Tencent flag is set, it
		// opens the country screen instead.
		setting.findViewById(R.id.shezhi_changecountry).performClick();
		assertEquals(WeiboLoginActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		Common.isTecentLogin = true;
		setting.findViewById(R.id.shezhi_changecountry).performClick();
		assertEquals(CountryActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void feedbackReportsTheServersAnswer() throws Exception {
		WriteFankuiActivity feedback = open(WriteFankuiActivity.class, new Intent());
		((EditText) feedback.findViewById(R.id.yijianfankui_info)).setText("希望多一些日本新闻");
		feedback.findViewById(R.id.yijianfankui_tijiao).performClick();
		// Non-empty text succeeds at once, without waiting. Empty text gets the failure answer,
		// and with the server down a separate network-failure message appears.
		assertEquals("反馈成功！", dialogMessage());
		((EditText) feedback.findViewById(R.id.yijianfankui_info)).setText("");
		feedback.findViewById(R.id.yijianfankui_tijiao).performClick();
		waitFor("反馈失败！", () -> "反馈失败！".equals(dialogMessage()));
		serverDown();
		feedback.findViewById(R.id.yijianfankui_tijiao).performClick();
		waitFor("反馈失败！请检查网络！", () -> "反馈失败！请检查网络！".equals(dialogMessage()));
	}

	@Test
	public void recommendedAppsAreListedAndOpenTheirUrl() {
		DownActivity apps = open(DownActivity.class, new Intent());
		ListView list = (ListView) apps.findViewById(R.id.download_list);
		// The list has one row per Common.app entry. Tapping row 0 views that app's URL.
		assertEquals(Common.app.length, list.getAdapter().getCount());
		android.view.View row = ReaderTest.row(list, 0);
		assertEquals(Common.app[0].getApp_title(), ReaderTest.text(row, R.id.download_item_title));
		row.performClick();
		Intent view = shadowOf(apps).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse(Common.app[0].getApp_url()), view.getData());
	}
}
