/*
 * Drives the comment list and the comment writer. Before each test, the user is signed in through
 * Sina as uid 1003. openComments opens the list for a news id and waits until it has rows. choose
 * then taps a row and picks the single item its popup menu offers. Likes are checked in three
 * places: the row's count, its check box, and ZanInfo under the key 13011003. The writing tests go
 * from the list's bottom bar to the writer, post a comment and hand a result back so the list
 * reloads. Two of them switch sharing on and expect the text in the POSTED lists of both weibo
 * APIs.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.user.ZanInfo;
import com.ixneto.utils.JsonUtils;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class CommentTest extends AppTestBase {

	/**
	 * Sets both the static flag in Common and the saved UserInfo entries, so code reading either
	 * one sees the same signed-in user.
	 */
	@Before
	public void signIn() {
		Common.isSinaLogin = true;
		UserInfo user = new UserInfo(RuntimeEnvironment.getApplication());
		user.save("uid", "1003");
		user.save("issinalogin", true);
	}

	@Test
	public void likingAnothersCommentCountsAndKeepsTheLikeAndUnlikingTakesItBack() {
		PinglunActivity comments = openComments("130");
		View row = ReaderTest.row(comments.pinglunlist, 0);
		CheckBox liked = (CheckBox) row.findViewById(R.id.pinglunitem_zan);
		// The first row of news 130 belongs to someone else, so its menu offers only the like
		// choice. The count goes from 3 to 4.
		choose(row, "赞同评论");
		// The condition builds a fresh row from the adapter on each check, so it reads the count
		// as the adapter now renders it rather than the view that was tapped.
		waitFor("the like", () -> "4".equals(ReaderTest.text(ReaderTest.row(comments.pinglunlist, 0), R.id.pinglunitem_zannum)));
		// liked still points at the check box of the view tapped earlier, and that box must now be
		// ticked.
		assertTrue(liked.isChecked());
		assertTrue(new ZanInfo(comments).read("13011003"));
		// Once liked, the same row's menu offers only the undo choice, and the count returns to 3.
		choose(row, "取消赞同评论");
		waitFor("the unlike", () -> "3".equals(ReaderTest.text(ReaderTest.row(comments.pinglunlist, 0), R.id.pinglunitem_zannum)));
		assertFalse(new ZanInfo(comments).read("13011003"));
	}

	@Test
	public void aLikeAnsweredAfterItsRowShowsAnotherCommentChangesOnlyItsOwn() {
		PinglunActivity comments = openComments("130");
		View row = ReaderTest.row(comments.pinglunlist, 0);
		choose(row, "赞同评论");
		// Passing row as the convertView recycles it for position 1 while the like is still in
		// flight.
		comments.pinglunlist.getAdapter().getView(1, row, comments.pinglunlist);
		// The like's answer is still handled and written to ZanInfo. The recycled view, however,
		// must keep position 1's count of 1 and stay unticked, so the answer must not touch a view
		// that now shows another comment.
		waitFor("the like", () -> new ZanInfo(comments).read("13011003"));
		assertEquals("1", ReaderTest.text(row, R.id.pinglunitem_zannum));
		assertFalse(((CheckBox) row.findViewById(R.id.pinglunitem_zan)).isChecked());
	}

	@Test
	public void deletingOwnCommentsRemovesThemEvenTwoAtOnce() {
		// Posts a second comment by user 1003 straight to the comments API before the list opens.
		// News 130 then shows four rows, with the user's own comments at positions 2 and 3, which
		// is why their menus offer only delete.
		HttpRequest.sendPostMessage(JsonUtils.WritePinglunJson("1003", "再说一句", "130"),
				"http://bbs.app.example/journal/comments_api.php", "utf-8");
		PinglunActivity comments = openComments("130");
		// Both deletes are started before either answers, so each request in flight must remove
		// its own row. The count goes from 4 to 2.
		choose(ReaderTest.row(comments.pinglunlist, 2), "删除评论");
		choose(ReaderTest.row(comments.pinglunlist, 3), "删除评论");
		waitFor("the deletes", () -> comments.pinglunlist.getAdapter().getCount() == 2);
		// A freshly opened screen reloads from the server, so the deletes must have been made
		// there and not only in the adapter.
		assertEquals(2, openComments("130").pinglunlist.getAdapter().getCount());
	}

	@Test
	public void aWrittenCommentIsPostedAndTheListReloadsWithIt() {
		startHome();
		PinglunActivity comments = openComments("128");
		// The bottom bar starts the writer. Its intent is opened unchanged so the writer gets the
		// same extras, and it is reused below as the request that result is matched to.
		comments.findViewById(R.id.pinglun_bottom).performClick();
		Intent write = shadowOf(comments).getNextStartedActivity();
		WritePinglunActivity writer = open(WritePinglunActivity.class, write);
		// Publishing with an empty text shows a prompt dialog. The positive button dismisses it
		// and leaves the writer open for typing.
		writer.findViewById(R.id.writepinglun_fabu).performClick();
		assertEquals("请输入评论！", dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		((EditText) writer.findViewById(R.id.writepinglun_info)).setText("写得很实在");
		writer.findViewById(R.id.writepinglun_fabu).performClick();
		waitFor("评论成功！", () -> "评论成功！".equals(dialogMessage()));
		// The negative button of the success dialog is the one expected to finish the writer.
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(writer.isFinishing());
		// Handing back result code 0 with no data is what reloads the list. It must reach 3 rows,
		// with the new comment last, carrying the typed text and the signed-in user's name.
		shadowOf(comments).receiveResult(write, 0, null);
		waitFor("the new comment", () -> comments.pinglunlist.getAdapter().getCount() == 3);
		View mine = ReaderTest.row(comments.pinglunlist, 2);
		assertEquals("写得很实在", ReaderTest.text(mine, R.id.pinglunitem_info));
		assertEquals("晴天", ReaderTest.text(mine, R.id.pinglunitem_name));
	}

	@Test
	public void withSharingOnTheCommentAlsoGoesToBothWeibos() {
		startHome();
		// Sharing is on but Sina is signed out, so ticking both boxes must sign both accounts in.
		// The Tencent box opens the Authorize screen, which authorize runs and answers. After
		// posting, both login flags must be set.
		Common.isShare = true;
		Common.isSinaLogin = false;
		Intent write = new Intent().putExtra("nid", "128");
		WritePinglunActivity writer = open(WritePinglunActivity.class, write);
		writer.findViewById(R.id.writepinglun_sina).performClick();
		writer.findViewById(R.id.writepinglun_tecent).performClick();
		SignInTest.authorize(writer);
		((EditText) writer.findViewById(R.id.writepinglun_info)).setText("一起分享");
		writer.findViewById(R.id.writepinglun_fabu).performClick();
		waitFor("评论成功！", () -> "评论成功！".equals(dialogMessage()));
		// Each weibo API records the texts it was asked to post in POSTED, so contains shows the
		// comment went to both.
		assertTrue(StatusesAPI.POSTED.contains("一起分享"));
		assertTrue(WeiboAPI.POSTED.contains("一起分享"));
		assertTrue(Common.isSinaLogin && Common.isTecentLogin);
	}

	@Test
	public void withTheTencentClientInstalledTheCommentAlsoGoesToTencent() {
		startHome();
		Common.isShare = true;
		// With clientInstalled set, the Tencent box signs in without an Authorize screen. No
		// authorize step runs here, yet the login flag and the post are both expected.
		AuthHelper.clientInstalled = true;
		WritePinglunActivity writer = open(WritePinglunActivity.class, new Intent().putExtra("nid", "128"));
		writer.findViewById(R.id.writepinglun_tecent).performClick();
		((EditText) writer.findViewById(R.id.writepinglun_info)).setText("客户端分享");
		writer.findViewById(R.id.writepinglun_fabu).performClick();
		waitFor("评论成功！", () -> "评论成功！".equals(dialogMessage()));
		assertTrue(WeiboAPI.POSTED.contains("客户端分享"));
		assertTrue(Common.isTecentLogin);
	}

	static PinglunActivity openComments(String nid) {
		// Returns only once the adapter has a row, so callers can build rows at once. A news id
		// with no comments would never satisfy the wait.
		PinglunActivity comments = open(PinglunActivity.class, new Intent().putExtra("nid", nid));
		waitFor("the comments", () -> comments.pinglunlist.getAdapter().getCount() > 0);
		return comments;
	}

	/** Taps the comment and picks the one choice its menu offers. */
	private static void choose(View row, String choice) {
		row.findViewById(R.id.pinglunitem_buju).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The whole item array is compared, so a menu that offered, say, delete alongside like
		// would fail here.
		assertArrayEquals(new CharSequence[] {choice}, shadowOf(menu).getItems());
		shadowOf(menu).clickOnItem(0);
	}
}
