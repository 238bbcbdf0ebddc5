/*
 * Lists the articles of one column from maps with "title", "pubdate", "imgurl" and "tid", each in
 * a recycled row with a picture, title and date. Pictures load through AsyncImageLoader behind the
 * wutu placeholder. The row's callback fills a picture in only if the row still shows the same
 * url. Tapping a row opens NewsInfoActivity with every article's tid and the tapped position under
 * request code 1001, which needs the context to be an Activity.
 */
package com.ixneto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneto.activity.NewsInfoActivity;
import com.ixneto.activity.R;
import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.utils.ChangeTheme;

import java.util.List;
import java.util.Map;

/**
 * 栏目二级界面 Adapter
 */

public class LanmuSecondAdapter extends BaseAdapter {

	private Context context; // 上下文
	private LayoutInflater inflater; // LayoutInflater对象
	private List<Map<String, Object>> list;
	private AsyncImageLoader asyncimageLoader;
	public LanmuSecondAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		asyncimageLoader = new AsyncImageLoader(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No row object is exposed; data is read only inside getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// New rows inflate once and keep their child views in an ItemHolder tag; recycled rows
		// reuse it.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.lanmusecond_item, parent,
					false);
			holder.img = (ImageView) convertView
					.findViewById(R.id.lanmuseconditem_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.lanmuseconditem_title);
			holder.buju = (RelativeLayout) convertView
					.findViewById(R.id.lanmuseconditem_buju);
			holder.date = (TextView) convertView
					.findViewById(R.id.lanmuseconditem_date);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.title.setText(list.get(position).get("title").toString());
		// The pubdate value is shown as its plain text, without any formatting.
		holder.date.setText(list.get(position).get("pubdate").toString());
		// Only the layout and title follow Common.isYejian; the date keeps the style its layout
		// gives it.
		ChangeTheme.ListLayoutStyle(holder.buju, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.title, Common.isYejian);
		// The url tag lets a late picture reach this row only while the row still waits for it.
		holder.img.setTag(list.get(position).get("imgurl").toString());
		Drawable cacheImage = asyncimageLoader.loadDrawable(list.get(position)
				.get("imgurl").toString(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// On the ImageView itself, findViewWithTag matches only that view, so a row since
				// rebound to another url gives null.
				ImageView imageViewByTag = (ImageView) holder.img.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setBackgroundDrawable(imageDrawable);
					// Redraws the list so the loaded picture appears.
					notifyDataSetChanged();
				}
			}
		});
		if (cacheImage == null) {
			// A null return means no picture yet, so the placeholder shows until the callback
			// runs.
			holder.img.setBackgroundResource(R.drawable.wutu);
		} else {
			holder.img.setBackgroundDrawable(cacheImage);
		}
		holder.buju.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent openNews = new Intent();
				// Filled on each tap from the whole list. With 5 articles and a tap on row 0, tid
				// holds 5 ids and id is 0.
				String[] tid = new String[list.size()];
				for (int i = 0; i < list.size(); i++) {
					tid[i] = list.get(i).get("tid").toString();
				}
				openNews.putExtra("tid", tid);
				openNews.putExtra("id", position);
				openNews.setClass(context, NewsInfoActivity.class);
				((Activity) context).startActivityForResult(openNews, 1001);
			}
		});
		return convertView;
	}

	class ItemHolder {
		RelativeLayout buju;
		ImageView img;
		TextView title;
		TextView date;
	}
}
