/*
 * Covers the home fragment reached through startHome. This includes the sticky news list with date
 * headers and paging, pull-to-refresh on the header ring, the slide pager and its flipping
 * executor, the back-key exit dialog and the side menu. The fragment is reached through the static
 * HomeFragment.mainpage, and server.lastRequest shows which page each load asked for.
 * scrollToFooter and pull fake the scroll and touch events a user would cause, and back sends a
 * full key press.
 */
package com.ixneto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixneto.common.Common;
import com.ixneto.view.HeaderListView;
import com.ixneto.view.MainPageListAdapter;
import com.ixneto.view.RoundProgressBar;

import java.lang.reflect.Field;
import java.util.concurrent.ScheduledExecutorService;

import org.junit.Test;
import org.robolectric.shadows.ShadowProcess;

public class HomeTest extends AppTestBase {

	@Test
	public void showsPageZeroUnderDateHeadersAndFiveSlides() {
		startHome();
		MainPageListAdapter list = HomeFragment.mainpage.mAdapter;
		assertEquals(10, list.getCount());
		// Header ids are dates written as yyyymmdd numbers, so rows of the same day share a
		// header. The tenth row is a day earlier, and its header prints that date with dashes.
		assertEquals(20131203L, list.getHeaderId(0));
		assertEquals(20131202L, list.getHeaderId(9));
		View header = list.getHeaderView(9, null, HomeFragment.mainpage.mStickyList);
		assertEquals("2013-12-02", ((TextView) header.findViewById(R.id.news_date)).getText().toString());
		waitFor("the slides", () -> HomeFragment.mainpage.viewPager.getAdapter().getCount() == 5);
	}

	@Test
	public void scrollingToTheFooterLoadsTheNextPage() {
		startHome();
		scrollToFooter();
		// The footer load appends page 1's ten items to the ten already shown and asks for page
		// "1".
		waitFor("page 1", () -> HomeFragment.mainpage.mAdapter.getCount() == 20);
		assertEquals("1", server.lastRequest("recommended_api.php").optString("page"));
	}

	@Test
	public void aFullPullReloadsPageZeroAndAShortOneEmptiesTheRing() {
		startHome();
		scrollToFooter();
		waitFor("page 1", () -> HomeFragment.mainpage.mAdapter.getCount() == 20);
		// Selecting row 0 and draining the main looper brings the list back to its top before the
		// pull gestures.
		HomeFragment.mainpage.mStickyList.getWrappedList().setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		RoundProgressBar ring = (RoundProgressBar) HomeFragment.mainpage.HeaderView.findViewById(R.id.roundProgressBar);
		// A 40 dp pull is too short. The ring is back to 0 after release, and no new request goes
		// out, so the last request still asked for page 1.
		pull(HomeFragment.mainpage.mStickyList, 40);
		assertEquals(0, ring.getProgress());
		assertEquals("1", server.lastRequest("recommended_api.php").optString("page"));
		// A 400 dp pull reloads. The list drops back to the ten items of page 0, the request asks
		// for page "0", and Common.current_page ends at 1.
		pull(HomeFragment.mainpage.mStickyList, 400);
		waitFor("page 0 again", () -> HomeFragment.mainpage.mAdapter.getCount() == 10
				&& "0".equals(server.lastRequest("recommended_api.php").optString("page")));
		assertEquals(1, Common.current_page);
	}

	@Test
	public void theHomeViewMadeAgainShowsFiveSlidesAndTheOldOneStopsFlipping() throws Exception {
		MainActivity main = startHome();
		HomeFragment home = HomeFragment.mainpage;
		waitFor("the slides", () -> home.viewPager.getAdapter().getCount() == 5);
		// The slide timer is private, so it is read by reflection to keep hold of the old executor
		// after the view goes away.
		Field flipper = HomeFragment.class.getDeclaredField("scheduledExecutorService");
		flipper.setAccessible(true);
		ScheduledExecutorService first = (ScheduledExecutorService) flipper.get(home);
		// Detaching destroys the fragment's view, and the executor must be shut down with it, or
		// it would keep flipping a pager no longer shown.
		main.getSupportFragmentManager().beginTransaction().detach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		assertTrue(first.isShutdown());
		// Resets the fake server before reattaching, so that the slide request awaited below is
		// the one the recreated view sends.
		server.reset();
		main.getSupportFragmentManager().beginTransaction().attach(home).commit();
		main.getSupportFragmentManager().executePendingTransactions();
		waitFor("the slides asked for again", () -> server.lastRequest("ppt_api.php") != null);
		settle();
		assertEquals(5, home.viewPager.getAdapter().getCount());
	}

	@Test
	public void backAsksBeforeLeaving() {
		MainActivity main = startHome();
		// The first back press shows the exit question. The negative button keeps the activity;
		// the positive one finishes it and kills the process, which ShadowProcess records.
		back(main);
		assertEquals("是否退出？", dialogMessage());
		pressDialogButton(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
		back(main);
		pressDialogButton(AlertDialog.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void theSideMenuOpensEachScreen() {
		MainActivity main = startHome();
		// The sliding layout's second child is the menu panel, hidden until the header's setting
		// button is tapped.
		View menu = ((android.view.ViewGroup) main.findViewById(R.id.slidingmenulayout)).getChildAt(1);
		assertEquals(View.GONE, menu.getVisibility());
		main.findViewById(R.id.headerview_setting).performClick();
		assertEquals(View.VISIBLE, menu.getVisibility());
		// rows and screens are parallel arrays: the i-th menu row must start the i-th activity.
		// While signed out, both the login row and the favourites row lead to the login screen.
		int[] rows = {R.id.setting_hot, R.id.setting_lanmu, R.id.setting_shezhi, R.id.setting_app,
				R.id.setting_loginweibo, R.id.setting_shoucang};
		Class<?>[] screens = {PaihangActivity.class, LanmuActivity.class, SettingActivity.class,
				DownActivity.class, WeiboLoginActivity.class, WeiboLoginActivity.class};
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		Common.isSinaLogin = true;
		main.findViewById(R.id.setting_shoucang).performClick();
		assertEquals(ShoucangActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Jumps to the last row and lets layout run on the main looper. It then passes the idle scroll
	 * state straight to the list's listener, which is what triggers the next-page load.
	 */
	private static void scrollToFooter() {
		ListView list = HomeFragment.mainpage.mStickyList.getWrappedList();
		list.setSelection(list.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/**
	 * Sends a down, a move and an up at x 50, with the drag length given in dp and scaled by
	 * density. For example, 40 dp at density 1.5 is a 60 px drag, from y 10 to y 70.
	 */
	private static void pull(HeaderListView list, int dp) {
		float distance = dp * list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, 10 + distance, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, 10 + distance, 0));
	}

	private static void back(MainActivity main) {
		// Both down and up are sent, so the activity sees a complete back press.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
