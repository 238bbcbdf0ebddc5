/*
 * Checks caching and failure paths. These include the image loader's disk cache and no-image mode,
 * screens that fall back to saved answers when the server is down, lists built from an answer with
 * a bad row, loading dialogs that close with their screens, file rewrites, and requests that fail.
 * It relies on AppTestBase: serverDown and serverAnswers redirect the proxy setting, gate holds
 * answers back, and waitFor runs the main looper until a condition holds.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

public class CacheTest extends AppTestBase {
	/**
	 * The picture fetched through the test server; its MD5 names the disk cache file.
	 */
	private static final String PICTURE = "http://img.newsapp.example/img/n1.png";

	@Test
	public void aLoadedPictureIsCachedOnDiskAndComesBackAtOnce() {
		Context app = RuntimeEnvironment.getApplication();
		List<String> loaded = new ArrayList<String>();
		// The first load has no memory or disk copy, so null comes back and the download runs on a
		// worker thread whose callback records the url.
		assertNull(new AsyncImageLoader(app).loadDrawable(PICTURE, (drawable, url) -> loaded.add(url)));
		waitFor("the picture", () -> !loaded.isEmpty());
		assertTrue(new File(Common.PATH + "img/", MD5Utils.MD5(PICTURE)).exists());
		// A fresh loader starts with an empty memory cache, so this non-null result must come from
		// the disk file. Its callback never runs, so loaded stays at 1.
		Drawable again = new AsyncImageLoader(app).loadDrawable(PICTURE, (drawable, url) -> loaded.add(url));
		assertNotNull(again);
		assertEquals(1, loaded.size());
	}

	@Test
	public void inNoImageModeNothingIsDownloaded() {
		// resetCommon puts this back after the test.
		Common.isNoImg = true;
		List<String> loaded = new ArrayList<String>();
		assertNull(new AsyncImageLoader(RuntimeEnvironment.getApplication()).loadDrawable(PICTURE,
				(drawable, url) -> loaded.add(url)));
		// Gives any worker that was started time to post, so an empty list really means no
		// download.
		settle();
		assertTrue(loaded.isEmpty());
		assertFalse(new File(Common.PATH + "img/", MD5Utils.MD5(PICTURE)).exists());
	}

	@Test
	public void aScreenLoadedBeforeShowsItsCachedAnswerWithTheServerDown() throws Exception {
		// The first pass, with the server up, lets each screen save its answer: the ranking with
		// 30 rows and columns 1 and 2 with 8 rows each. startHome then loads the home list.
		PaihangActivity hot = open(PaihangActivity.class, new Intent());
		waitFor("the ranking", () -> hot.hot_listitem.size() == 30);
		for (String fid : new String[] {"1", "2"}) {
			LanmuSecondActivity column = open(LanmuSecondActivity.class, new Intent().putExtra("fid", fid));
			waitFor("column " + fid, () -> column.lanmu2_listitem.size() == 8);
		}
		startHome();
		// From here on, requests go to a closed port, so each screen has to fall back to what it
		// saved.
		serverDown();
		PaihangActivity offline = open(PaihangActivity.class, new Intent());
		waitFor("the cached ranking", () -> offline.hot_listitem.size() == 30);
		LanmuSecondActivity column = open(LanmuSecondActivity.class, new Intent().putExtra("fid", "1"));
		waitFor("the cached column", () -> column.lanmu2_listitem.size() == 8);
		// Checks the content of the saved column, not only its row count.
		assertEquals("129", column.lanmu2_listitem.get(0).get("tid"));
		ShowLogoActivity logo = Robolectric.setupActivity(ShowLogoActivity.class);
		logo.findViewById(R.id.logo_buju).performClick();
		// The splash hands the home list to MainActivity as the "main_list" extra; with the server
		// down, it has to come from the saved copy.
		JSONObject list = new JSONObject(nextStarted(logo).getStringExtra("main_list"));
		assertEquals("130", list.getJSONArray("data").getJSONObject(0).getString("tid"));
	}

	@Test
	public void aListWithARowMissingAFieldShowsTheRowsBeforeIt() throws Exception {
		// The gate is opened first, so the answer below comes back at once.
		gate.countDown();
		// One complete row followed by a row that has only a title; each screen must still show
		// the first row. The test waits for a count of exactly 1.
		serverAnswers("{\"msg\":1,\"data\":[{\"imgurl\":\"\",\"title\":\"t\",\"memo\":\"m\",\"tid\":\"130\","
				+ "\"description\":\"d\",\"fid\":\"1\",\"haschild\":\"0\",\"pubdate\":\"2013-12-03\",\"headurl\":\"\","
				+ "\"nick\":\"n\",\"date\":\"2013-12-03 10:12\",\"pid\":\"1\",\"pinfo\":\"p\",\"zans\":\"0\",\"userid\":\"1001\"},"
				+ "{\"title\":\"no other field\"}]}");
		// fid and nid are both given, covering screens that need a column id or a news id.
		Intent extras = new Intent().putExtra("fid", "1").putExtra("nid", "130");
		ListView[] lists = {open(PaihangActivity.class, extras).remen_list, open(LanmuActivity.class, extras).lanmu_list,
				open(LanmuSecondActivity.class, extras).lanmu2_list, open(PinglunActivity.class, extras).pinglunlist,
				open(ShoucangActivity.class, extras).shoucang_list};
		for (ListView list : lists) {
			waitFor("the row before the bad one", () -> list.getCount() == 1);
		}
	}

	@Test
	public void aScreenClosedWhileLoadingTakesItsDialogAlong() throws Exception {
		// The gate stays closed, so every request hangs and each screen's loading dialog is still
		// showing at recreate.
		serverAnswers("{\"msg\":0}");
		Common.isSinaLogin = true;
		Intent extras = new Intent().putExtra("fid", "1").putExtra("nid", "130");
		for (Class<? extends Activity> type : Arrays.asList(PaihangActivity.class, LanmuActivity.class,
				LanmuSecondActivity.class, PinglunActivity.class, ShoucangActivity.class, CountryActivity.class,
				WeiboLoginActivity.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, extras).setup();
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			// recreate destroys the activity, and the dialog it showed has to go with it.
			screen.recreate();
			assertFalse(type.getSimpleName(), loading.isShowing());
		}
		// Lets the held requests finish and their late answers reach the destroyed screens without
		// failing the test.
		gate.countDown();
		settle();
	}

	@Test
	public void aSavedAnswerReadsBackAsWrittenEvenOverALongerOne() {
		String folder = Common.PATH + "file/";
		// Writing the longer text first checks that the second save replaces the file rather than
		// overwriting only its start.
		FileUtils.saveFile(folder, "answer", "{\"msg\":1,\"data\":[\"a longer answer\"]}");
		FileUtils.saveFile(folder, "answer", "{\"msg\":0}");
		assertEquals("{\"msg\":0}", FileUtils.readFile(folder, "answer"));
		// Non-ASCII text checks that multibyte characters read back unchanged.
		FileUtils.saveFile(folder, "answer", "{\"title\":\"留学\"}");
		assertEquals("{\"title\":\"留学\"}", FileUtils.readFile(folder, "answer"));
	}

	@Test
	public void aRequestGivesNullOnAFailedStatusOrWithNoNetwork() {
		// A path that gives no 200 answer has to yield null rather than a body.
		assertNull(HttpRequest.sendPostMessage(JsonUtils.getHotListJson(), "http://bbs.example/journal/none.php", "utf-8"));
		Context app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both mobile and Wi-Fi are marked disconnected, so the Context overload finds no network.
		for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
					type, 0, true, NetworkInfo.State.DISCONNECTED));
		}
		assertNull(HttpRequest.sendPostMessage(app, JsonUtils.getHotListJson(), "http://bbs.example/journal/hot_api.php", "utf-8"));
		// No recorded request proves the overload returned before contacting the server.
		assertNull(server.lastRequest("hot_api.php"));
	}
}
