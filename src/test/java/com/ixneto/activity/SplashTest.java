package com.ixneto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import com.ixneto.common.Common;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.MD5Utils;

import java.io.File;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTestBase {

	@Test
	public void tapLoadsPageZeroAndOpensTheHomeScreen() throws Exception {
		ShowLogoActivity logo = Robolectric.setupActivity(ShowLogoActivity.class);
		logo.findViewById(R.id.logo_buju).performClick();
		Intent main = nextStarted(logo);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		// The list reaches MainActivity only as a JSON string extra, so it is parsed again here.
		JSONObject list = new JSONObject(main.getStringExtra("main_list"));
		assertEquals(10, list.getJSONArray("data").length());
		assertEquals("130", list.getJSONArray("data").getJSONObject(0).getString("tid"));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void aTapAfterTheTimerOrASecondTapStartsNoSecondLoad() {
		ShowLogoActivity logo = Robolectric.setupActivity(ShowLogoActivity.class);
		// Runs every main-looper task due within five seconds, so any splash timer has already
		// fired before the taps.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		logo.findViewById(R.id.logo_buju).performClick();
		logo.findViewById(R.id.logo_buju).performClick();
		nextStarted(logo);
		settle();
		// getNextStartedActivity removes each intent it returns, so after nextStarted has taken
		// the first, null proves no second start.
		assertNull(shadowOf(logo).getNextStartedActivity());
	}

	@Test
	public void withTheServerDownItOffersARetry() throws Exception {
		serverDown();
		ShowLogoActivity logo = Robolectric.setupActivity(ShowLogoActivity.class);
		logo.findViewById(R.id.logo_buju).performClick();
		assertEquals("连接失败！", dialogMessage());
		// The server is restarted before the retry button is pressed, so that the retried load can
		// succeed.
		server = newsserver.NewsServer.start();
		pressDialogButton(android.app.AlertDialog.BUTTON_POSITIVE);
		assertEquals(MainActivity.class.getName(), nextStarted(logo).getComponent().getClassName());
	}

	@Test
	public void theNextSplashShowsTheCachedIndexPicture() throws Exception {
		startHome();
		// Cached answers are stored under file/ and named by the MD5 of their request URL.
		String answerName = MD5Utils.MD5("http://bbs.newsapp.example/journal/index_img_api.php");
		waitFor("the cached index answer", () -> FileUtils.readFile(Common.PATH + "file/", answerName) != null);
		String imgurl = new JSONObject(FileUtils.readFile(Common.PATH + "file/", answerName)).getString("imgurl");
		// The picture is cached under img/ and named by the MD5 of the imgurl found in that
		// answer.
		File picture = new File(Common.PATH + "img/", MD5Utils.MD5(imgurl));
		waitFor("the cached index picture", picture::exists);
		ShowLogoActivity logo = Robolectric.setupActivity(ShowLogoActivity.class);
		// With the picture cached, the icon is hidden and the picture becomes the splash
		// background.
		assertEquals(View.INVISIBLE, logo.findViewById(R.id.logo_icon).getVisibility());
		assertTrue(logo.findViewById(R.id.showlogo).getBackground() instanceof BitmapDrawable);
	}
}
