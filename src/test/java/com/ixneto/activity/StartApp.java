/*
 * Starts the app on the home screen and prints what it shows: each slide title, the news titles
 * grouped under their date headers, and every text in the side menu. Rows are inflated into a
 * detached FrameLayout through the adapters' own methods, so nothing is read from the screen
 * itself.
 */
package com.ixneto.activity;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixneto.view.MainPageListAdapter;

import org.junit.Test;

/**
 * The start command (mvn -q test -Dtest=StartApp): the stand-in server, then the launcher on to
 * the home screen, printing what it shows. Not one of the tests (mvn test runs only *Test).
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() {
		MainActivity main = startHome();
		HomeFragment home = HomeFragment.mainpage;
		PagerAdapter slides = home.viewPager.getAdapter();
		waitFor("the slides", () -> slides.getCount() == 5);
		// A parent for inflating pages and rows; it is never attached to a window.
		FrameLayout scratch = new FrameLayout(main);
		System.out.println("== Slides");
		for (int i = 0; i < slides.getCount(); i++) {
			// The cast assumes that the adapter returns the page view itself as its key object.
			View page = (View) slides.instantiateItem(scratch, i);
			System.out.println("  " + ((TextView) page.findViewById(R.id.title_txt)).getText());
		}
		System.out.println("== News");
		MainPageListAdapter list = home.mAdapter;
		for (int i = 0; i < list.getCount(); i++) {
			// A header is printed wherever the header id changes. For example, ids 7, 7, 9 print
			// headers before rows 0 and 2.
			if (i == 0 || list.getHeaderId(i) != list.getHeaderId(i - 1)) {
				// A null convertView makes the adapter inflate a fresh view each time.
				View header = list.getHeaderView(i, null, scratch);
				System.out.println("[" + ((TextView) header.findViewById(R.id.news_date)).getText() + "]");
			}
			View row = list.getView(i, null, scratch);
			System.out.println("  " + ((TextView) row.findViewById(R.id.news_title)).getText());
		}
		System.out.println("== Menu");
		// The sliding layout keeps the content as child 0 and the secondary menu as child 1.
		ViewGroup menu = (ViewGroup) ((ViewGroup) main.findViewById(R.id.slidingmenulayout)).getChildAt(1);
		printTexts(menu);
	}

	/**
	 * Depth-first. TextView is tested before ViewGroup, so TextView subclasses such as Button
	 * print their text, and only real groups are walked.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView) {
			System.out.println("  " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
