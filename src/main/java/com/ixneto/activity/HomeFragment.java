/*
 * Builds the home page: a five-slide carousel above a news list that pages in more rows when
 * scrolled to its footer, all driven by messages to mHandler. Network requests run on plain
 * threads that post the parsed result back through mHandler, so lists and adapters change on the
 * main thread. Each response is cached in a file named from the MD5 of the URL, plus the page
 * number for news, and that file is read when a request returns null. Common.current_page picks
 * the page to fetch, is reset to 0 by a refresh and grows by one per non-empty page.
 */
package com.ixneto.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;
import com.ixneto.view.CustomView;
import com.ixneto.view.HeaderListView;
import com.ixneto.view.Item;
import com.ixneto.view.ItemAdapter;
import com.ixneto.view.MainPageListAdapter;
import com.ixneto.view.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

	LinearLayout main_buju;


	// HeaderView
	CustomView HeaderView;

	private ArrayList<View> dots;

	// HeaderViewpage
	ViewPager viewPager;

	/**
	 * Position of the last visible row minus two, set in onScroll; it equals count when the footer
	 * is the last row on screen.
	 */
	private int lastitem;
	/**
	 * Number of news rows in mainlist, refreshed after each parse and compared with lastitem to
	 * find the footer.
	 */
	public int count;
	// Set while a load-more request is out, so stopping at the footer again asks for no page twice.
	private boolean loadingMore;
	private View moreView;
	/**
	 * Dot currently shown as focused, so the next page change can reset it.
	 */
	private int oldPosition = 0;

	private ItemAdapter itemAdapter;
	private List<Item> items = new ArrayList<Item>();


	long da = 20130325;
	/**
	 * Points to the latest instance, set in onCreate.
	 */
	public static HomeFragment mainpage;

	public MainPageListAdapter mAdapter;

	private List<Map<String, Object>> mainlist;

	/**
	 * Carousel position shared by the page listener and ViewPagerTask, which advances it from the
	 * executor thread.
	 */
	private int currentItem;
	private ScheduledExecutorService scheduledExecutorService;

	HeaderListView mStickyList;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 is passed on to MainActivity.main so the activity handles that result.
		if (requestCode == 1001) {
			MainActivity.main.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		mainpage=this;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroyView() {
		// onCreateView starts a new flipper with each view, so this view's one stops here.
		scheduledExecutorService.shutdown();
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The first switch comes after 5 s, then 5 s after each run ends.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		// 当Activity显示出来后，每五秒钟切换一次图片显示
		scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(), 5, 5, TimeUnit.SECONDS);

		mainlist = new ArrayList<Map<String, Object>>();

		// The slides are fetched again for each new view, so the ones of an earlier view go.
		items.clear();
		itemAdapter = new ItemAdapter(getActivity(), items);
		mAdapter = new MainPageListAdapter(getActivity(), mainlist);

		View rootView = inflater.inflate(R.layout.fragment_test, container, false);

		main_buju = (LinearLayout) rootView.findViewById(R.id.main_buju);

		ChangeTheme.LayoutStyle(main_buju, Common.isYejian);


		HeaderView = (CustomView) inflater.inflate(R.layout.header_view, null);

		// 圆点
		dots = new ArrayList<View>();

		// Five dots, one per carousel position; ViewPagerTask cycles through the same five
		// positions.
		dots.add(HeaderView.findViewById(R.id.dot_0));
		dots.add(HeaderView.findViewById(R.id.dot_1));
		dots.add(HeaderView.findViewById(R.id.dot_2));
		dots.add(HeaderView.findViewById(R.id.dot_3));
		dots.add(HeaderView.findViewById(R.id.dot_4));

		// 顶部图片轮播
		viewPager = (ViewPager) HeaderView.findViewById(R.id.header);

		viewPager.setAdapter(itemAdapter);

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				dots.get(oldPosition).setBackgroundResource(R.drawable.dot_normal);
				dots.get(position).setBackgroundResource(R.drawable.dot_focused);

				oldPosition = position;
				currentItem = position;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		mStickyList = (HeaderListView) rootView.findViewById(R.id.list);
		mStickyList.addHeaderView(HeaderView);
		mStickyList.addProgressBar(HeaderView);
		mStickyList.addHandler(mHandler);
		ChangeTheme.ListDivider(this, mStickyList, Common.isYejian);

		moreView = getLayoutInflater(savedInstanceState).inflate(
				R.layout.jiazaizhong, null);

		mStickyList.setEmptyView(rootView.findViewById(R.id.empty));
		mStickyList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more only when scrolling stops with the footer on screen and no load is out.
				if (lastitem == count && scrollState == SCROLL_STATE_IDLE && !loadingMore) {
					loadingMore = true;
					moreView.setVisibility(View.VISIBLE);
					mHandler.sendEmptyMessage(0);
				} 
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The header is row 0, so news rows are 1 to count and the footer is count + 1;
				// with count 10, first 5 and 7 visible, 5 + 7 - 2 = 10 marks the footer as last.
				lastitem = firstVisibleItem + visibleItemCount - 2;
			}
		});


		Button settingopen = (Button) rootView.findViewById(R.id.headerview_setting);
		settingopen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MainActivity.slidingmenu.showSecondaryMenu(true);
			}
		});

		mStickyList.addFooterView(moreView);


		// Zero here; every parse updates it.
		count=mainlist.size();
		mStickyList.setAdapter(mAdapter);

		// Slides load from network or cache, while 998 fills the first news page from the launch
		// intent when it carries one.
		mHandler.sendEmptyMessage(Common.UPDATE_PPT);
		//再取出Intent里的News_list，显示在页面上
		mHandler.sendEmptyMessage(998);

		return rootView;
	}


	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Sent by the scroll listener; loadMore only queues UPDATE_MAIN_LIST, so rows
				// arrive later when that reply is posted back.
				case 0:
					try {
						Thread.sleep(30);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					loadMore();
					mAdapter.notifyDataSetChanged();
					break;
				// Restarts the list: the page goes to 0, the round bar drains, then page 0 is
				// fetched and replaces every row.
				case 999:
					final ProgressBar loading = (ProgressBar) HeaderView
							.findViewById(R.id.loading);
					final RoundProgressBar roundprogressbar = (RoundProgressBar) HeaderView.findViewById(R.id.roundProgressBar);
					loading.setVisibility(View.VISIBLE);
					roundprogressbar.setVisibility(View.INVISIBLE);
					Common.current_page = 0;
					new Thread(new Runnable() {
						public void run() {
							// Lowers the bar by 5 every 10 ms; from 100 that takes 20 steps, about
							// 200 ms, before the request is sent.
							while (true) {
								if (roundprogressbar.getProgress() <= 0) {
									break;
								} else {
									roundprogressbar.setProgress(roundprogressbar
											.getProgress() - 5);
								}
								try {
									Thread.sleep(10);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							final String result = HttpRequest
									.sendPostMessage(
											getActivity(),
											JsonUtils
													.getNewsListJson(Common.current_page),
											"http://bbs.newsapp.example/journal/recommended_api.php",
											"utf-8");
							String httpresult = "";
							// The cached copy of this page is read only when the request returned
							// null.
							if (result != null) {
								httpresult = result;
								FileUtils
										.saveFile(
												Common.PATH + "file/",
												MD5Utils.MD5("http://bbs.newsapp.example/journal/recommended_api.php")
														+ Common.current_page,
												result);
							} else {
								httpresult = FileUtils
										.readFile(
												Common.PATH + "file/",
												MD5Utils.MD5("http://bbs.newsapp.example/journal/recommended_api.php")
														+ Common.current_page);
							}
							final String s = httpresult;
							mHandler.post(new Runnable() {
								public void run() {
									// Old rows are cleared only once the reply is back, so they
									// stay visible during the fetch.
									mainlist.clear();
									mAdapter.notifyDataSetChanged();
									loading.setVisibility(View.INVISIBLE);
									roundprogressbar.setVisibility(View.VISIBLE);
									try {
										if (s != null) {
											JSONObject json = new JSONObject(s);
											int msg = json.getInt("msg");
											if (msg == 1) {
												JSONArray data = new JSONArray(
														json.getString("data"));
												// The page counter moves on only for a non-empty
												// page, so an empty reply makes the next load ask
												// for the same page again.
												if (data.length() > 0) {
													Common.current_page++;
												}
												for (int i = 0; i < data
														.length(); i++) {
													JSONObject datajson = new JSONObject(
															data.getString(i));
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("info", datajson.getString("title"));
													map.put("img", datajson.getString("imgurl"));
													map.put("dateid", datajson.getString("dateid"));
													map.put("date", datajson.getString("adddate"));
													map.put("tid", datajson.getString("tid"));
													mainlist.add(map);
												}
												count=mainlist.size();
												mAdapter.notifyDataSetChanged();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										count=mainlist.size();
										mAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					}).start();
					break;
				// Slides are appended to items, which onCreateView empties, so one view holds one
				// set.
				case Common.UPDATE_PPT:
					new Thread(new Runnable() {
						public void run() {
							final String result = HttpRequest
									.sendPostMessage(
											getActivity(),
											JsonUtils
													.getMainPPTJson(),
											"http://bbs.newsapp.example/journal/ppt_api.php",
											"utf-8");
							String httpresult = "";
							if (result != null) {
								httpresult = result;
								FileUtils
										.saveFile(
												Common.PATH
														+ "file/",
												MD5Utils.MD5("http://bbs.newsapp.example/journal/ppt_api.php"),
												result);
							} else {
								httpresult = FileUtils
										.readFile(
												Common.PATH
														+ "file/",
												MD5Utils.MD5("http://bbs.newsapp.example/journal/ppt_api.php"));
							}
							final String s = httpresult;
							mHandler.post(new Runnable() {
								public void run() {
									try {
										if (s != null) {
											JSONObject json = new JSONObject(
													s);
											int msg = json.getInt("msg");
											if (msg == 1) {
												JSONArray data = new JSONArray(
														json.getString("data"));
												for (int i = 0; i < data
														.length(); i++) {
													JSONObject datajson = new JSONObject(
															data.getString(i));
													Item items_one = new Item(
															datajson.getString("tid"),
															datajson.getString("title"),
															datajson.getString("imgurl")

													);
													items.add(items_one);
												}
												itemAdapter
														.notifyDataSetChanged();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										itemAdapter.notifyDataSetChanged();
									}

								}
							});
						}
					}).start();
					break;
				// Fetches the page in Common.current_page and appends its rows after the existing
				// ones.
				case Common.UPDATE_MAIN_LIST:
					new Thread(new Runnable() {
						public void run() {
							final String result = HttpRequest
									.sendPostMessage(
											getActivity(),
											JsonUtils
													.getNewsListJson(Common.current_page),
											"http://bbs.newsapp.example/journal/recommended_api.php",
											"utf-8");
							String httpresult = "";
							if (result != null) {
								httpresult = result;
								FileUtils
										.saveFile(
												Common.PATH
														+ "file/",
												MD5Utils.MD5("http://bbs.newsapp.example/journal/recommended_api.php")
														+ Common.current_page,
												result);
							} else {
								httpresult = FileUtils
										.readFile(
												Common.PATH
														+ "file/",
												MD5Utils.MD5("http://bbs.newsapp.example/journal/recommended_api.php")
														+ Common.current_page);
							}
							final String s = httpresult;
							mHandler.post(new Runnable() {
								public void run() {
									// Any answer, or none, ends the load, so the footer goes.
									loadingMore = false;
									if (moreView.getVisibility() == View.VISIBLE) {
										moreView.setVisibility(View.GONE);
									}
									try {
										if (s != null) {
											JSONObject json = new JSONObject(
													s);
											int msg = json.getInt("msg");
											if (msg == 1) {
												JSONArray data = new JSONArray(
														json.getString("data"));
												if (data.length() > 0) {
													Common.current_page++;
												}
												for (int i = 0; i < data
														.length(); i++) {
													JSONObject datajson = new JSONObject(
															data.getString(i));
													Map<String, Object> map = new HashMap<String, Object>();
													map.put("info", datajson.getString("title"));
													map.put("img", datajson.getString("imgurl"));
													map.put("dateid", datajson.getString("dateid"));
													map.put("date", datajson.getString("adddate"));
													map.put("tid", datajson.getString("tid"));
													mainlist.add(map);
												}
												count=mainlist.size();
												mAdapter.notifyDataSetChanged();
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
										count=mainlist.size();
										mAdapter.notifyDataSetChanged();
									}
								}
							});
						}
					}).start();
					break;
				case 998:
					//从Intent中取出News_list．如果有，就直接在页面上显示．
					Intent intent = getActivity().getIntent();
					// The launch intent may carry a reply in the list API's JSON form under
					// main_list; when present it becomes the first page without a request.
					String mainlist_data = intent.getExtras().getString("main_list");
					if(mainlist_data != null)
					{
						try {
							JSONObject json = new JSONObject(mainlist_data);
							if (json.getInt("msg") == 1) {
								JSONArray data = new JSONArray(json.getString("data"));
								if (data.length() > 0) {
									Common.current_page++;
								}
								for (int i = 0; i < data.length(); i++) {
									JSONObject datajson = new JSONObject(data.getString(i));
									Map<String, Object> map = new HashMap<String, Object>();
									map.put("info", datajson.getString("title"));
									map.put("img", datajson.getString("imgurl"));
									map.put("dateid", datajson.getString("dateid"));
									map.put("date", datajson.getString("adddate"));
									map.put("tid", datajson.getString("tid"));
									mainlist.add(map);
								}
								count=mainlist.size();
								mAdapter.notifyDataSetChanged();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							count=mainlist.size();
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
				// Sent by ViewPagerTask; moving the pager here keeps it on the main thread, and
				// onPageSelected then moves the focused dot.
				case 99:
					viewPager.setCurrentItem(currentItem);
					break;
			}
		}

	};

	/**
	 * Returns before any data arrives; the rows are added when the reply is posted back.
	 */
	public void loadMore() {
		mHandler.sendEmptyMessage(Common.UPDATE_MAIN_LIST);
	}

	/**
	 * Runs on the executor thread, so it only advances the index and leaves the switch to
	 * mHandler; positions go 0, 1, 2, 3, 4, then back to 0.
	 */
	private class ViewPagerTask implements Runnable {
		public void run() {

			currentItem = (currentItem + 1) % 5;
			mHandler.sendEmptyMessage(99);
		}
	}
}
