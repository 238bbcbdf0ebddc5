/*
 * Exercises the news reader and the lists that lead into it: the hot ranking, the columns and one
 * column's news, the swipe reader with its night and large-text styling, retry after a failed
 * load, the favourite toggle and the share menu. openReader opens the reader on three news ids,
 * starting at a given index. page finds the pager child that shows a title. row and text build
 * list rows and read their TextViews; the comment, service and settings tests reuse these helpers.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneto.common.Common;
import com.ixneto.user.UserInfo;
import com.ixneto.view.HotAdapter;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.Authorize;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTestBase {
	/**
	 * Listed in the same order as the ids openReader passes (130, 129, 128), so TITLES[i] is the
	 * title of the page at index i.
	 */
	static final String[] TITLES = {"美国高校国际学生人数再创新高", "日本语能力考试十二月开考", "留学生心理健康问题受关注"};

	@Test
	public void hotRankingIsNumberedInTheServersOrderAndOpensTheReader() {
		PaihangActivity hot = open(PaihangActivity.class, new Intent());
		// The ranking must hold 30 rows. The top four ids are compared as an array, so a sorted or
		// reversed list fails.
		waitFor("the ranking", () -> hot.hot_listitem.size() == 30);
		String[] top = new String[4];
		for (int i = 0; i < 4; i++) {
			top[i] = hot.hot_listitem.get(i).get("tid").toString();
		}
		assertArrayEquals(new String[] {"130", "128", "125", "119"}, top);
		View row = row(hot.remen_list, 1);
		// The number shown is position plus one, so row 1 reads "2".
		assertEquals("2", ((TextView) row.findViewById(R.id.remenpaihangitem_num)).getText().toString());
		row.findViewById(R.id.remenpaihangitem_buju).performClick();
		Intent reader = shadowOf(hot).getNextStartedActivity();
		assertEquals(NewsInfoActivity.class.getName(), reader.getComponent().getClassName());
		// The reader gets every ranked id as an array and the tapped index in "id". Indexing one
		// with the other must give 128, the id at row 1.
		assertEquals("128", reader.getStringArrayExtra("tid")[reader.getIntExtra("id", -1)]);
	}

	@Test
	public void eachRankingRowGetsItsOwnPicture() {
		// The two rows differ only in title and image URL, so each row must load its own picture.
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (String picture : new String[] {"n1", "n2"}) {
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("title", picture);
			row.put("imgurl", "http://img.newsapp.example/img/" + picture + ".png");
			row.put("tid", "130");
			rows.add(row);
		}
		HotAdapter adapter = new HotAdapter(RuntimeEnvironment.getApplication(), rows);
		ListView parent = new ListView(RuntimeEnvironment.getApplication());
		View[] views = {adapter.getView(0, null, parent), adapter.getView(1, null, parent)};
		// Backgrounds are captured right after getView. The wait passes only when both rows show a
		// new Drawable, so a loader that filled one row twice would leave the other unchanged.
		Drawable[] placeholders = {picture(views[0]), picture(views[1])};
		waitFor("each row's picture", () -> picture(views[0]) != placeholders[0] && picture(views[1]) != placeholders[1]);
	}

	@Test
	public void columnsLeadToAColumnsNewsAndOnToTheReader() {
		LanmuActivity columns = open(LanmuActivity.class, new Intent());
		waitFor("the columns", () -> columns.lanmu_listitem.size() == 4);
		row(columns.lanmu_list, 1).performClick();
		Intent second = shadowOf(columns).getNextStartedActivity();
		// Tapping the second column must start that column's screen with fid "2".
		assertEquals("2", second.getStringExtra("fid"));
		LanmuSecondActivity column = open(LanmuSecondActivity.class, second);
		// The column shows eight news items. Tapping the first opens the reader, whose first page
		// must carry TITLES[0].
		waitFor("the column's news", () -> column.lanmu2_listitem.size() == 8);
		row(column.lanmu2_list, 0).findViewById(R.id.lanmuseconditem_buju).performClick();
		NewsInfoActivity reader = open(NewsInfoActivity.class, shadowOf(column).getNextStartedActivity());
		waitFor("the article", () -> page(reader, TITLES[0]) != null);
	}

	@Test
	public void theReaderSwipesThroughTheListsNewsStyledForNightAndBigText() {
		// Both flags are set before the reader opens, so its pages load with them.
		Common.isYejian = true;
		Common.isDazihao = true;
		NewsInfoActivity reader = openReader(0);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.news_pager);
		waitFor("the first article", () -> page(reader, TITLES[0]) != null);
		// Jumping to index 2 must load the third article. Pages are found by title rather than by
		// child index.
		pager.setCurrentItem(2);
		waitFor("the third article", () -> page(reader, TITLES[2]) != null);
		View page = page(reader, TITLES[2]);
		waitFor("its comment count", () -> "2".equals(text(page, R.id.news_dianping_num)));
		// The body reaches the WebView through loadDataWithBaseURL. Its HTML must contain
		// paragraph tags, the dark background for night mode and the 20px font for large text.
		String html = shadowOf((WebView) page.findViewById(R.id.news_webinfo)).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<p>"));
		assertTrue(html.contains("background:#393939"));
		assertTrue(html.contains("font-size:20px"));
	}

	@Test
	public void anArticleWhoseAnswerFailedIsAskedForAgain() throws Exception {
		gate.countDown();
		// The first reader gets only the failing {"msg":0} answer, and its first page's loading
		// indicator ends INVISIBLE.
		serverAnswers("{\"msg\":0}");
		ViewGroup failed = (ViewGroup) openReader(0).findViewById(R.id.news_pager);
		waitFor("the failed answer", () -> failed.getChildCount() > 0
				&& failed.getChildAt(0).findViewById(R.id.news_loading).getVisibility() == View.INVISIBLE);
		// With a new server running, a second reader for the same id must still get the article,
		// so the failed answer is not reused.
		server = newsserver.NewsServer.start();
		NewsInfoActivity reader = openReader(0);
		waitFor("the article", () -> page(reader, TITLES[0]) != null);
	}

	@Test
	public void theFavouriteToggleAddsAndRemovesOnTheServerWhenSignedIn() {
		Common.isSinaLogin = true;
		// Signed in as uid 1001, which the favourites request must carry as userid.
		new UserInfo(RuntimeEnvironment.getApplication()).save("uid", "1001");
		NewsInfoActivity reader = openReader(0);
		waitFor("the article", () -> page(reader, TITLES[0]) != null);
		View page = page(reader, TITLES[0]);
		// The comment count is awaited first, so the page has finished loading before the toggle
		// is used.
		waitFor("its comment count", () -> "3".equals(text(page, R.id.news_dianping_num)));
		CheckBox favourite = (CheckBox) page.findViewById(R.id.news_shoucang);
		// The tap goes to the layout around the check box. The first tap adds the favourite, shows
		// a success toast and ticks the box; the second removes it and unticks the box.
		page.findViewById(R.id.news_rshoucang).performClick();
		waitFor("收藏成功", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(favourite.isChecked());
		assertEquals("1001", server.lastRequest("favorites_api.php").optString("userid"));
		page.findViewById(R.id.news_rshoucang).performClick();
		waitFor("取消成功", () -> "取消成功".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(favourite.isChecked());
	}

	@Test
	public void theFavouriteToggleAsksForASignInWhenSignedOut() {
		NewsInfoActivity reader = openReader(0);
		waitFor("the article", () -> page(reader, TITLES[0]) != null);
		// Signed out by default, the toggle starts the login screen.
		page(reader, TITLES[0]).findViewById(R.id.news_rshoucang).performClick();
		assertEquals(WeiboLoginActivity.class.getName(),
				shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharingPostsToSinaAndTencentAndSendsWeChatRequests() {
		NewsInfoActivity reader = openReader(0);
		waitFor("the article", () -> page(reader, TITLES[0]) != null);
		View share = page(reader, TITLES[0]).findViewById(R.id.news_rfenxiang);

		share.performClick();
		// The share menu's items are, in order: Sina, Tencent, WeChat session and WeChat timeline.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShareActivity sina = open(ShareActivity.class, shadowOf(reader).getNextStartedActivity());
		assertEquals("分享到新浪微博", text(sina, R.id.shareview_t));
		// The Sina share screen posts the typed text, shows a success toast and finishes.
		submit(sina, "新浪分享一则");
		assertTrue(StatusesAPI.POSTED.contains("新浪分享一则"));
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sina.isFinishing());

		share.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShareActivity tencent = open(ShareActivity.class, shadowOf(reader).getNextStartedActivity());
		// The Tencent share screen opens Authorize straight away. The test runs it and returns
		// RESULT_OK by hand before submitting.
		Intent authorize = shadowOf(tencent).getNextStartedActivity();
		assertEquals(Authorize.class.getName(), authorize.getComponent().getClassName());
		open(Authorize.class, authorize);
		shadowOf(tencent).receiveResult(authorize, Activity.RESULT_OK, null);
		submit(tencent, "腾讯分享一则");
		assertTrue(WeiboAPI.POSTED.contains("腾讯分享一则"));
		assertTrue(tencent.isFinishing());

		// Items 2 and 3 send WeChat requests. WXAPIFactory.lastRequest holds the latest one, whose
		// scene must match the item and whose title is the article's.
		int[] scenes = {SendMessageToWX.Req.WXSceneSession, SendMessageToWX.Req.WXSceneTimeline};
		for (int i = 0; i < 2; i++) {
			share.performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2 + i);
			assertNotNull(WXAPIFactory.lastRequest);
			assertEquals(scenes[i], WXAPIFactory.lastRequest.scene);
			assertEquals(TITLES[0], WXAPIFactory.lastRequest.message.title);
		}
	}

	static NewsInfoActivity openReader(int id) {
		// Passes the ids 130, 129 and 128 with the start index, in the same shape the ranking list
		// sends.
		Intent intent = new Intent().putExtra("tid", new String[] {"130", "129", "128"}).putExtra("id", id);
		return open(NewsInfoActivity.class, intent);
	}

	/** The reader's page showing that title, or null. */
	static View page(NewsInfoActivity reader, String title) {
		ViewGroup pager = (ViewGroup) reader.findViewById(R.id.news_pager);
		// Returns null while no built page shows the title, so callers wrap it in waitFor.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (title.equals(text(pager.getChildAt(i), R.id.newsinfo_title))) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	private static Drawable picture(View row) {
		// Ranking rows show their picture as the image view's background, so a different Drawable
		// instance means a picture arrived.
		return row.findViewById(R.id.remenpaihangitem_img).getBackground();
	}

	static View row(ListView list, int position) {
		// Passes no convertView, so each call returns a new row bound to the adapter's current
		// data.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static void submit(ShareActivity share, String words) {
		((EditText) share.findViewById(R.id.shareview_info)).setText(words);
		share.findViewById(R.id.shareview_tijiao).performClick();
	}
}
