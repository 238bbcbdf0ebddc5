/*
 * Backs the home page's sticky-header news list. Each row map gives "info", "img" and "tid" for
 * the row, and "dateid" and "date" for grouping. StickyListHeadersAdapter places one header above
 * each run of rows sharing a header id, and getHeaderView fills it with the date text of the row
 * asked for. Pictures load through AsyncImageLoader behind the wutu placeholder. A row tap opens
 * NewsInfoActivity with all tids and the tapped position. The SectionIndexer part reports no
 * sections.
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
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.ixneto.activity.NewsInfoActivity;
import com.ixneto.activity.R;
import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.utils.ChangeTheme;

import java.util.List;
import java.util.Map;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * 首页内容Adapter
 */
public class MainPageListAdapter extends BaseAdapter implements
        StickyListHeadersAdapter, SectionIndexer {

    private Context context; // 上下文
    private LayoutInflater inflater; // LayoutInflater对象
    private List<Map<String, Object>> list;

    private AsyncImageLoader asyncimageLoader;

    public MainPageListAdapter(Context context,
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
        // No row object is exposed; data is read only inside this adapter.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    // listview快速滑动滚动条
    @Override
    public int getPositionForSection(int section) {
        // Every section maps to position 0.
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Every position falls in section 0.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // No section labels are offered.
        return null;
    }

    @Override
    public long getHeaderId(int position) {
        // Rows with the same "dateid" share one header, so ids 7, 7, 8 give two headers, the first
        // over rows 0 and 1. The value must parse as a long, or Long.parseLong throws
        // NumberFormatException.
        return Long.parseLong(list.get(position).get("dateid").toString());
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // New rows inflate once and keep their child views in an ItemHolder tag; recycled rows
        // reuse it.
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = inflater.inflate(R.layout.list_item, parent, false);
            holder.img = (ImageView) convertView.findViewById(R.id.news_pic);
            holder.info = (TextView) convertView.findViewById(R.id.news_title);
            holder.buju = (RelativeLayout) convertView
                    .findViewById(R.id.news_buju);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // Reapplied on each bind so a recycled row follows the current Common.isYejian value.
        ChangeTheme.ListLayoutStyle(holder.buju, Common.isYejian);
        ChangeTheme.TextViewStyle(holder.info, Common.isYejian);
        holder.info.setText(list.get(position).get("info").toString());
        // The url tag lets a late picture reach this row only while the row still waits for it.
        holder.img.setTag(list.get(position).get("img").toString());
        Drawable cacheImage = asyncimageLoader.loadDrawable(list.get(position)
                .get("img").toString(), new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // findViewWithTag on the ImageView matches only that view, so a row rebound to a
                // different "img" url gives null and is left alone.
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

        holder.buju.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent openNews = new Intent();
                // Built on each tap from the whole list. For 10 rows and a tap on row 4, the
                // activity gets 10 tids and id 4.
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

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeadHolder holder;
        // Headers are recycled the same way as rows, through a HeadHolder tag.
        if (convertView == null) {
            holder = new HeadHolder();
            convertView = inflater.inflate(R.layout.list_item_header, parent,
                    false);
            holder.date = (TextView) convertView.findViewById(R.id.news_date);
            holder.buju = (RelativeLayout) convertView
                    .findViewById(R.id.news_empty);
            convertView.setTag(holder);
        } else {
            holder = (HeadHolder) convertView.getTag();
        }
        ChangeTheme.ListLayoutStyle(holder.buju, Common.isYejian);
        // The date text gets the header style from HeadListItem rather than the plain
        // TextViewStyle.
        ChangeTheme.HeadListItem(holder.date, Common.isYejian);
        // The library passes the position of a row in the group, so the text comes from that row's
        // "date" entry.
        holder.date.setText(list.get(position).get("date").toString());
        return convertView;
    }

    class HeadHolder {
        RelativeLayout buju;
        TextView date;
    }

    class ItemHolder {
        RelativeLayout buju;
        ImageView img;
        TextView info;
    }
}
