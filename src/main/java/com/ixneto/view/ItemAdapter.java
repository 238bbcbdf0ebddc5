/*
 * Feeds a ViewPager with one page per Item, each showing the item's picture and title. Pages are
 * inflated fresh in instantiateItem, added to the container and returned as their own key object.
 * isViewFromObject matches that key by identity and destroyItem removes it. The picture loads
 * through AsyncImageLoader over a white background until the callback delivers it. Tapping it
 * opens NewsInfoActivity with all items' tids and this page's position.
 */
package com.ixneto.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneto.activity.NewsInfoActivity;
import com.ixneto.activity.R;
import com.ixneto.task.AsyncImageLoader;

import java.util.List;

public class ItemAdapter extends PagerAdapter{

    private LayoutInflater mInflater;
    private List<Item> items = null;
    private Context context;
    private AsyncImageLoader asyncimageLoader;
    public ItemAdapter(Context context,List<Item> items){
        mInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        asyncimageLoader = new AsyncImageLoader(context);
    }
    
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are keyed by the view itself, so identity is the whole test.
        return view==object;
    }
    
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }
    
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
    	// No parent is passed, so each page is a new, unattached view that joins the pager only
    	// through addView below.
    	final View v = mInflater.inflate(R.layout.viewpagger_item, null);
        ImageView imageview = (ImageView)v.findViewById(R.id.title_img);
        Item item = items.get(position);
        imageview.setTag(item.getUrl());
        Drawable cacheImage = asyncimageLoader.loadDrawable(item.getUrl(),new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                // Searches this page's own view tree, so the picture lands only if its image view
                // still holds this url as its tag.
                ImageView imageViewByTag = (ImageView) v.findViewWithTag(imageUrl);
                if(imageViewByTag!=null){
                    imageViewByTag.setImageDrawable(imageDrawable);
                    notifyDataSetChanged();
                }
            }
        });
        if (cacheImage == null) {
            // The placeholder is a white background; a loaded picture is set as the image content
            // and drawn over it.
            imageview.setBackgroundColor(Color.WHITE);
        } else {
            imageview.setImageDrawable(cacheImage);
        }
        TextView tv = (TextView)v.findViewById(R.id.title_txt);
         tv.setText(item.getTitle());
        imageview.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Intent openNews = new Intent();
                // Built on every tap from all items. With 4 items and a tap on page 1, tid holds 4
                // ids and id is 1.
                String[] tid = new String[items.size()];
                for(int i=0;i<items.size();i++){
                    tid[i] = items.get(i).getTid();
                }
                openNews.putExtra("tid", tid);
                openNews.putExtra("id", position);
                openNews.setClass(context, NewsInfoActivity.class);
                ((Activity) context).startActivityForResult(openNews, 1001);
            }
        });
       // The page has to be in the container before it is returned, or the pager would have
       // nothing to show for this position.
       container.addView(v);
       return v;
    }
}
