/*
 * Binds the favourites list, one map per row, to a recycled row showing a title and a thumbnail
 * loaded asynchronously. Tapping a row gathers the tid of every entry in list order. It then
 * starts NewsInfoActivity for a result with that array and the tapped position. The context must
 * be an Activity for that start to work.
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
 * 收藏列表的每一项
 * 
 */
public class ShoucangAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list, read on every bind and again at tap time.
	 */
	private List<Map<String, Object>> list;
	private AsyncImageLoader asyncimageLoader;

	public ShoucangAdapter(Context context, List<Map<String, Object>> list) {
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
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	//收藏列表的每一项视图
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		// The holder is stored in the view tag so recycled rows skip findViewById.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.shoucang_item, parent,false);
			holder.img = (ImageView) convertView.findViewById(R.id.shoucangitem_img);
			holder.title = (TextView) convertView.findViewById(R.id.shoucangitem_title);
			holder.buju = (RelativeLayout) convertView.findViewById(R.id.shoucangitem_buju);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Each map needs title, imgurl and tid; a missing key throws on toString.
		holder.title.setText(list.get(position).get("title").toString());
		ChangeTheme.TextViewStyle(holder.title, Common.isYejian);
		ChangeTheme.ListLayoutStyle(holder.buju, Common.isYejian);

		//加载图片缩略图
		// The url tag lets a late picture reach this row only while the row still waits for it.
		holder.img.setTag(list.get(position).get("imgurl").toString());
		Drawable cacheImage = asyncimageLoader.loadDrawable(list.get(position).get("imgurl").toString(), new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				// The image lands only if this ImageView's tag still equals imageUrl, so a row
				// recycled to another url ignores it.
				ImageView imageViewByTag = (ImageView) holder.img.findViewWithTag(imageUrl);
				if (imageViewByTag != null) {
					imageViewByTag.setBackgroundDrawable(imageDrawable);
					notifyDataSetChanged();
				}
			}
		});
		if (cacheImage == null) {
			// The placeholder stays until the callback sets the thumbnail.
			holder.img.setBackgroundResource(R.drawable.wutu);
		} else {
			holder.img.setBackgroundDrawable(cacheImage);
		}
		holder.buju.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent openNews=new Intent();
				// Built at tap time, so the array matches the list as it is then; with three
				// entries and the second tapped, tid holds three ids and id is 1.
				String[] tid=new String[list.size()];
				for(int i=0;i<list.size();i++){
					tid[i]=list.get(i).get("tid").toString();
				}
				openNews.putExtra("tid", tid);//收藏列表所有条目的tid
				openNews.putExtra("id", position);//点击了第几条收藏列表
				// context is cast to Activity for startActivityForResult, and 1001 is the request
				// code that Activity's onActivityResult will receive.
				openNews.setClass(context, NewsInfoActivity.class);
				((Activity)context).startActivityForResult(openNews, 1001);
			}
		});
		return convertView;
	}

	class ItemHolder {
		ImageView img;
		TextView title;
		RelativeLayout buju;
	}
}
