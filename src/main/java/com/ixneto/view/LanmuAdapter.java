/*
 * Lists columns from maps carrying "title", "description", "imgurl" and "fid", one recycled row
 * per column with a picture, title and description. Pictures load through AsyncImageLoader behind
 * the wutu placeholder until the callback arrives. Common.isYejian restyles four parts of each row
 * on every bind. Tapping anywhere on a row starts LanmuSecondActivity with that column's fid as a
 * string extra. Unlike the news lists, it needs only a plain Context and asks for no result.
 */
package com.ixneto.view;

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

import com.ixneto.activity.LanmuSecondActivity;
import com.ixneto.activity.R;
import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.utils.ChangeTheme;

import java.util.List;
import java.util.Map;

/**
 * 栏目Adapter
 */
public class LanmuAdapter extends BaseAdapter {

	private Context context; // 上下文
	private LayoutInflater inflater; // LayoutInflater对象
	private List<Map<String, Object>> list;

	private AsyncImageLoader asyncimageLoader;

	public LanmuAdapter(Context context, List<Map<String, Object>> list) {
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// New rows inflate once and keep their child views in an ItemHolder tag; recycled rows
		// take the holder back.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.lanmu_listitem, parent,
					false);
			holder.img = (ImageView) convertView
					.findViewById(R.id.lanmuitem_img);
			holder.title = (TextView) convertView
					.findViewById(R.id.lanmuitem_title);
			holder.info = (TextView) convertView
					.findViewById(R.id.lanmuitem_info);
			holder.buju = (RelativeLayout) convertView
					.findViewById(R.id.lanmuitem_buju);
			holder.item = (RelativeLayout) convertView
					.findViewById(R.id.lanmuitem);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}

		holder.title.setText(list.get(position).get("title").toString());
		holder.info.setText(list.get(position).get("description").toString());
		// Reapplied on each bind so a recycled row follows the current Common.isYejian value
		// rather than the one it was drawn with.
		ChangeTheme.ListLayoutStyle(holder.item, Common.isYejian);
		ChangeTheme.LayoutStyle(holder.buju, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.title, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.info, Common.isYejian);
		// The url tag lets a late picture reach this row only while the row still waits for it.
		holder.img.setTag(list.get(position).get("imgurl").toString());
		// A non-null return is shown at once below. On null the wutu placeholder is set and the
		// callback may fill the row later.
		Drawable cacheImage = asyncimageLoader.loadDrawable(list.get(position)
				.get("imgurl").toString(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// findViewWithTag on the ImageView matches only that view, so a row rebound to a
				// different url gives null and is skipped.
				ImageView imageViewByTag = (ImageView) holder.img.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setBackgroundDrawable(imageDrawable);
					// Redraws the list so the loaded picture appears.
					notifyDataSetChanged();
				}
			}
		});
		if (cacheImage == null) {
			holder.img.setBackgroundResource(R.drawable.wutu);
		} else {
			holder.img.setBackgroundDrawable(cacheImage);
		}
		// The listener sits on the whole row view and is replaced on each bind, so it always
		// carries this row's position.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// The fid always travels as a String, whatever type the map holds.
				intent.putExtra("fid", list.get(position).get("fid")
						.toString());
				intent.setClass(context, LanmuSecondActivity.class);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class ItemHolder {
		RelativeLayout buju;
		RelativeLayout item;
		ImageView img;
		TextView title;
		TextView info;
	}
}
