package com.ixneto.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.ixneto.view.NewsItemAdapter;

import java.util.Arrays;

/**
 * The news reader. The extras "tid" (the list's news ids in order) and "id" (the tapped position)
 * open a pager on that news, which swipes through the list's news.
 */
public class NewsInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_pager);
		String[] tid = getIntent().getStringArrayExtra("tid");
		ViewPager pager = (ViewPager) findViewById(R.id.news_pager);
		pager.setAdapter(new NewsItemAdapter(this, Arrays.asList(tid)));
		pager.setCurrentItem(getIntent().getIntExtra("id", 0));
	}
}
