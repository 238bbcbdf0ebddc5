/*
 * Binds each map in the list to one download_item row, reusing a recycled view when one is given.
 * Each row reads four keys: "id" must hold an Integer drawable id, "title" and "des" are shown
 * through toString, and "url" is parsed into a Uri for an ACTION_VIEW intent. A missing key throws
 * when the row is drawn or tapped.
 */
package com.ixneto.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneto.activity.R;

import java.util.List;
import java.util.Map;

/**
 * The recommended apps' rows (keys title, des, id = an icon drawable, url); a tap on a row opens
 * its url.
 */
public class DownloadAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public DownloadAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list is stored as given, so later changes show only after notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.download_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.download_item_icon))
				.setImageResource((Integer) list.get(position).get("id"));
		((TextView) convertView.findViewById(R.id.download_item_title))
				.setText(list.get(position).get("title").toString());
		((TextView) convertView.findViewById(R.id.download_item_des))
				.setText(list.get(position).get("des").toString());
		// A new listener is set on every bind and replaces the one from the view's earlier
		// position, so a recycled row opens its current item's url.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The url is looked up at tap time at the bound position, so a changed list opens
				// whatever item is now at that index.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(list.get(position).get("url").toString()));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
