/*
 * Binds a ranked list of news items, each a map with "title", "imgurl" and "tid", to recycled rows
 * holding a rank number, a title and a picture. Pictures come from AsyncImageLoader. An image it
 * hands back at once is shown directly; otherwise a placeholder stays until the callback fills the
 * row. A row tap opens NewsInfoActivity with the tids of the whole list and the tapped position,
 * so the context must be an Activity. The night flag Common.isYejian restyles each row on every
 * bind.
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
 * 热点排行Adapter
 */
public class HotAdapter extends BaseAdapter {

    private Context context;                        //上下文
    private LayoutInflater inflater;             //LayoutInflater对象
    private List<Map<String, Object>> list;

    private AsyncImageLoader asyncimageLoader;

    public HotAdapter(Context context,
                      List<Map<String, Object>> list) {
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
        // No row object is exposed; row data is read only inside this adapter.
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
        // New rows inflate the layout once and cache their child views in an ItemHolder tag;
        // recycled rows reuse that holder.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.remenpaihang_listitem,
                    parent, false);
            holder.img = (ImageView) convertView
                    .findViewById(R.id.remenpaihangitem_img);
            holder.title = (TextView) convertView
                    .findViewById(R.id.remenpaihangitem_title);
            holder.buju = (RelativeLayout) convertView
                    .findViewById(R.id.remenpaihangitem_buju);
            holder.num = (TextView) convertView.findViewById(R.id.remenpaihangitem_num);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Reapplied on each bind because a recycled row may still carry the style it was last
        // drawn with.
        ChangeTheme.ListLayoutStyle(holder.buju,Common.isYejian);
        ChangeTheme.TextViewStyle(holder.title,Common.isYejian);
        holder.title.setText(list.get(position).get("title").toString());
        // The rank is 1-based: position 0 shows "1" and position 9 shows "10".
        holder.num.setText(""+(position+1));
        // When the returned drawable is null, the wutu placeholder is shown. The callback sets the
        // loaded image later and redraws the list.
        // The url tag lets a late picture reach this row only while the row still waits for it.
        holder.img.setTag(list.get(position).get("imgurl").toString());
        Drawable cacheImage = asyncimageLoader.loadDrawable(list.get(position).get("imgurl").toString(),new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // Called on the ImageView, findViewWithTag matches that view alone and returns
                // null once the row has been rebound to a different url.
                ImageView imageViewByTag = (ImageView) holder.img.findViewWithTag(imageUrl);
                if(imageViewByTag!=null){
                    imageViewByTag.setBackgroundDrawable(imageDrawable);
                    // Refreshes the list so its rows redraw with the loaded image.
                    notifyDataSetChanged();
                }
            }
        });
        if (cacheImage == null) {
            holder.img.setBackgroundResource(R.drawable.wutu);
        } else {
            holder.img.setBackgroundDrawable(cacheImage);
        }
        holder.buju.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openNews = new Intent();
                // Collected on each tap from the whole list. For 3 rows and a tap on the third,
                // the activity gets three tids and id 2.
                String[] tid = new String[list.size()];
                for(int i=0;i<list.size();i++){
                    tid[i] = list.get(i).get("tid").toString();
                }
                openNews.putExtra("tid", tid);
                openNews.putExtra("id", position);
                // The result for request code 1001 comes back to the hosting activity's
                // onActivityResult.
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
        TextView num;
    }
}
