/*
 * Fills share_item rows from a list of maps. "icon" must hold an Integer drawable id and "pingtai"
 * is shown through toString. A recycled view is reused when given, the position serves as the id,
 * and no click handling is set here.
 */
package com.ixneto.view;

import android.content.Context;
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
 * The share dialog's rows: each the "icon" drawable beside the "pingtai" name.
 */
public class ShareAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Map<String, Object>> list;

	public ShareAdapter(Context context, List<Map<String, Object>> list) {
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		// Reads the list live; changes made through the caller's reference show after
		// notifyDataSetChanged.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attach false applies the parent's layout params while
			// leaving it to the ListView to add the row.
			convertView = inflater.inflate(R.layout.share_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.share_item_icon))
				.setImageResource((Integer) list.get(position).get("icon"));
		((TextView) convertView.findViewById(R.id.share_item_name))
				.setText(list.get(position).get("pingtai").toString());
		return convertView;
	}
}
