/*
 * A ListView that inflates list_item_header and adds it as a header row when it is constructed.
 * Both constructors go through initview, so every instance has the header. It declares the scroll
 * listener methods but leaves them empty.
 */
package com.ixneto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixneto.activity.R;

public class NewsList extends ListView implements AbsListView.OnScrollListener{
	RelativeLayout header = null;
	Context mContext;
	public NewsList(Context context) {
		this(context,null);
	}
	public NewsList(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initview();
	}
	
	public void initview(){
		header = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.list_item_header, null); 
		addHeaderView(header);
	}
	
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	
}
