/*
 * Applies a day or night look to views. Each method takes a flag where true selects the night
 * branch, then sets colours, drawable backgrounds or image resources on the view it is given. The
 * methods share no state, so each result depends only on the arguments. WebViewStyle also wraps
 * HTML text in styled div blocks and returns it. The ListDivider overloads decode a line image and
 * install it as a list divider.
 */
package com.ixneto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneto.activity.HomeFragment;
import com.ixneto.activity.R;
import com.ixneto.view.HeaderListView;

public class ChangeTheme {
	/**
	 * HTML wrappers, each closed by one endstring, so every wrap adds exactly one opening and one
	 * closing div.
	 */
	private final static String headstring="<div style=\"background:#393939;color:b4b4b4\">\n";
	private final static String bigtext="<div style=\"font-size:20px\">\n";
	private final static String autobreak="<div style=\"word-wrap: break-word; line-height:230%;\">";
	private final static String endstring="\n</div>";
	public static void TextViewStyle(TextView tv,boolean isYejian){
		if(isYejian){
			tv.setTextColor(Color.rgb(179, 179, 179));
			// Alpha 0 makes the background fully transparent in both branches, so only the text
			// colour actually changes.
			tv.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}else{
			tv.setTextColor(Color.rgb(0, 0, 0));
			tv.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}
	}
	public static void TextViewTextSize(TextView tv,boolean isDazihao){
		if(isDazihao){
			// setTextSize(float) takes scaled pixels, so 20 and 15 still follow the user's font
			// scale setting.
			tv.setTextSize(20);
		}else{
			tv.setTextSize(15);
		}
	}
	public static void CheckBoxStyle(CheckBox cb,boolean isYejian){
		if(isYejian){
			cb.setTextColor(Color.rgb(180, 180, 180));
			cb.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}else{
			cb.setTextColor(Color.rgb(0, 0, 0));
			cb.setBackgroundColor(Color.argb(0, 255, 255, 255));
		}
	}
	public static void LayoutStyle(RelativeLayout layout,boolean isYejian){
		if(isYejian){
			layout.setBackgroundColor(Color.rgb(81, 81, 81));
		}else{
			layout.setBackgroundColor(Color.rgb(244, 240, 240));
		}
	}
	public static void listLayoutStyle(ListView layout,boolean isYejian){
		if(isYejian){
		layout.setBackgroundColor(Color.rgb(81, 81, 81));
		}else{
		layout.setBackgroundColor(Color.rgb(244, 240, 240));
		}
	}
	public static void LayoutStyle(LinearLayout layout,boolean isYejian){
		if(isYejian){
			// The night grey here, 52, is darker than the 81 used by the RelativeLayout and
			// ListView overloads; the day colour 244,240,240 is the same for all three.
			layout.setBackgroundColor(Color.rgb(52, 52, 52));
		}else{
			layout.setBackgroundColor(Color.rgb(244, 240, 240));
		}
	}
	public static void Daohang(RelativeLayout layout,boolean isYejian){
		if(isYejian){
			layout.setBackgroundColor(Color.rgb(96, 96, 96));
		}else{
			layout.setBackgroundColor(Color.rgb(82, 182, 58));
		}
	}
	public static void Daohang(TextView tv,boolean isYejian){
		if(isYejian){
			tv.setBackgroundColor(Color.rgb(96, 96, 96));
		}else{
			tv.setBackgroundColor(Color.rgb(82, 182, 58));
		}
	}
	/**
	 * Shares the day green of Daohang, but at night uses a darker grey, 68 instead of 96.
	 */
	public static void HeadListItem(TextView tv,boolean isYejian){
		if(isYejian){
			tv.setBackgroundColor(Color.rgb(68, 68, 68));
		}else{
			tv.setBackgroundColor(Color.rgb(82, 182, 58));
		}
	}
	public static void ListLayoutStyle(RelativeLayout layout,boolean isYejian){
		if(isYejian){
			// Sets a drawable resource as background rather than a flat colour; the resource is
			// chosen by the flag.
			layout.setBackgroundResource(R.drawable.dbuju_night);
		}else{
			layout.setBackgroundResource(R.drawable.dbuju);
		}
	}
	public static void ListLayoutStyle(LinearLayout layout,boolean isYejian){
		if(isYejian){
			layout.setBackgroundResource(R.drawable.dbuju_night);
		}else{
			layout.setBackgroundResource(R.drawable.dbuju);
		}
	}
	/**
	 * Trace for data "x" with night and big text: first "x" is wrapped in the dark div, then in
	 * the font-size div, then in the word-wrap div, giving three nested divs and three closing
	 * tags. By day without big text, only the word-wrap div surrounds the data. The WebView
	 * background is set as a side effect; the HTML is returned, not loaded.
	 */
	public static String WebViewStyle(String data,WebView wb,boolean isYejian,boolean isBigText){
		String resultData;
		if(isYejian){
			wb.setBackgroundColor(Color.rgb(52, 52, 52));
			resultData	=headstring+data+endstring;
		}else{
			wb.setBackgroundColor(Color.rgb(244, 240, 240));
			resultData=data;
		}
		if(isBigText){
			resultData	=bigtext+resultData+endstring;
		}
		// Applied last and in every case, so the word-wrap and line-height rules always form the
		// outermost block.
		resultData=autobreak+resultData+endstring;
		return resultData;
	}
	public static void layoutDrawable(RelativeLayout layout,boolean isYejian){
		if(isYejian){
		layout.setBackgroundColor(Color.rgb(81, 81, 81));
		}else{
		// Unlike LayoutStyle, the day background here is pure white rather than 244,240,240.
		layout.setBackgroundColor(Color.rgb(255, 255, 255));
		}
	}
	/**
	 * day and night are drawable resource ids; only the one matching the flag is set, as the image
	 * content rather than the background as in ImgBackGround.
	 */
	public static void ImgResource(ImageView imgview,int day,int night,boolean isYejian){
		if(isYejian){
			imgview.setImageResource(night);
		}else{
			imgview.setImageResource(day);
		}
	}
	public static void ImgBackGround(ImageView imgview,int day,int night,boolean isYejian){
		if(isYejian){
			imgview.setBackgroundResource(night);
		}else{
			imgview.setBackgroundResource(day);
		}
	}
	public static void ListDivider(Context context,ListView listview,boolean isYejian){
		Bitmap b;
		if(isYejian){
			 // Decodes a new bitmap on every call. The three ListDivider overloads differ only in
			 // their parameter types.
			 b= BitmapFactory.decodeResource(context.getResources(), R.drawable.line_night);		
			 Drawable d = new BitmapDrawable(b);
		     listview.setDivider(d);
		}else{
			b= BitmapFactory.decodeResource(context.getResources(), R.drawable.line_day);		
			Drawable d = new BitmapDrawable(b);
		    listview.setDivider(d);
		}
	}
	public static void ListDivider(Context context,HeaderListView listview,boolean isYejian){
		Bitmap b;
		if(isYejian){
			 b= BitmapFactory.decodeResource(context.getResources(), R.drawable.line_night);		
			 Drawable d = new BitmapDrawable(b);
		     listview.setDivider(d);
		}else{
			b= BitmapFactory.decodeResource(context.getResources(), R.drawable.line_day);		
			Drawable d = new BitmapDrawable(b);
		    listview.setDivider(d);
		}
	}
	/**
	 * Gets Resources from the HomeFragment instead of a Context; otherwise behaves like the other
	 * overloads.
	 */
	public static void ListDivider(HomeFragment context,HeaderListView listview,boolean isYejian){
		Bitmap b;
		if(isYejian){
			 b= BitmapFactory.decodeResource(context.getResources(), R.drawable.line_night);		
			 Drawable d = new BitmapDrawable(b);
		     listview.setDivider(d);
		}else{
			b= BitmapFactory.decodeResource(context.getResources(), R.drawable.line_day);		
			Drawable d = new BitmapDrawable(b);
		    listview.setDivider(d);
		}
	}
}
