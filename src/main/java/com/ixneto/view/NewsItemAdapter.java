/*
 * Builds one pager page per article id in the list, each showing a header image, the article HTML
 * in a WebView, a point count and a favorite checkbox. instantiateItem starts two background
 * threads. The first reads the article from a file cache or, on a miss, posts a request to the
 * content API. The second always asks the server for the current points and favorite state. Both
 * hand their results to mhandler, so the views are touched on the thread that built the adapter.
 * Click listeners open the comments screen, toggle the favorite through the favorites APIs after a
 * login check, and show a share dialog.
 */
package com.ixneto.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.ixneto.activity.PinglunActivity;
import com.ixneto.activity.R;
import com.ixneto.activity.ShareActivity;
import com.ixneto.activity.WeiboLoginActivity;
import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.FileUtils;
import com.ixneto.utils.JsonUtils;
import com.ixneto.utils.MD5Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewsItemAdapter extends PagerAdapter {
	/**
	 * Article ids; the page position indexes this list, and each id is sent to the server and
	 * appended to the cache file name.
	 */
	private List<String> list;
	private Context context;
	private AsyncImageLoader asyncimageLoader;
	private LayoutInflater mInflater;
	/**
	 * readUid() supplies the user id sent with the points, favorite and unfavorite requests.
	 */
	UserInfo userinfo;
	private IWXAPI wx_api;
	/**
	 * The same id is used both to create the API object and to register the app in regToWX.
	 */
	private String wx_appID = "YOUR_WX_APP_ID";

	public NewsItemAdapter(Context context, List<String> list) {
		this.mInflater = LayoutInflater.from(context);
        this.list = list;
        this.context = context;
		asyncimageLoader = new AsyncImageLoader(context);
		userinfo = new UserInfo(context);
		// Called last because createWXAPI needs the context, which is assigned only a few lines
		// earlier.
		regToWX();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
	@Override
	public int getItemPosition(Object object) {
	  // Returning POSITION_NONE makes the ViewPager drop and rebuild every page on
	  // notifyDataSetChanged instead of reusing the existing views.
	  return POSITION_NONE;
	}
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated without a parent because the view is added to the container by hand at the end
		// of this method, and that same view is returned as the page key checked by
		// isViewFromObject.
		final View v = mInflater.inflate(R.layout.news_info, null);
		final ImageView imageview = (ImageView) v.findViewById(R.id.news_img);
		NewsScrollView scrollview = (NewsScrollView) v.findViewById(R.id.news);
		final WebView webinfo = (WebView) v.findViewById(R.id.news_webinfo);
		// The scroll view reads this image on every touch, so it must be attached before the page
		// can receive input.
		scrollview.addImageView(imageview);
		
		RelativeLayout rpinglun = (RelativeLayout) v.findViewById(R.id.news_rdianping);
		final TextView pinglun_num = (TextView) v.findViewById(R.id.news_dianping_num);
		final TextView title = (TextView) v.findViewById(R.id.newsinfo_title);
		
		final ProgressBar progressbar = (ProgressBar) v.findViewById(R.id.news_loading);
		RelativeLayout shoucang = (RelativeLayout) v.findViewById(R.id.news_rshoucang);
		final CheckBox bshoucang = (CheckBox) v.findViewById(R.id.news_shoucang);
		Button bpinglun = (Button) v.findViewById(R.id.news_dianping);
		
		RelativeLayout share = (RelativeLayout) v.findViewById(R.id.news_rfenxiang);
		Button bshare = (Button) v.findViewById(R.id.news_fenxiang);
		webinfo.setFocusable(false);
		progressbar.setVisibility(View.VISIBLE);
		// Loads the article body off the UI thread; the spinner is shown first and hidden only
		// when the result is posted back.
		new Thread(new Runnable(){

			@Override
			public void run() {
				// The cache file name is the MD5 of the content API URL followed by the article
				// id, so each article has its own file and the same name is used by the save
				// below.
				String result = FileUtils.readFile(Common.PATH + "file/", MD5Utils.MD5("http://bbs.news.example/journal/content_api.php") + list.get(position));
				DisplayMetrics metric = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
                // The server gets the width in density-independent pixels, for example 1080 px /
                // 3.0 = 360.0.
                int width = metric.widthPixels;  // 屏幕宽度（像素）
        		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
				// A null result means nothing was cached, so only then is the network asked.
				if(result == null){
					result = HttpRequest.sendPostMessage(context,JsonUtils.getNewsInfoJson(list.get(position).toString(), width / density),"http://bbs.news.example/journal/content_api.php", "utf-8");
				}
				final String s = result;
				// Posting through mhandler moves the JSON parsing and all view updates onto the
				// handler's thread.
				mhandler.post(new Runnable(){

					@Override
					public void run() {
						try {
							progressbar.setVisibility(View.INVISIBLE);
							if(s != null){
								JSONObject json = new JSONObject(s);
					            int msg = json.getInt("msg");
					            // Only msg == 1 fills the page; any other value or a null response
					            // leaves the spinner hidden and the page empty.
					            if(msg == 1){
					            	JSONObject datajson = json.getJSONArray("data").getJSONObject(0);
					            	// The URL is stored as the tag so the async callback can find
					            	// this page's image with findViewWithTag and skip the update
					            	// if the page no longer holds it.
					            	imageview.setTag(datajson.getString("imgurl"));
						  			Drawable cachedImage = asyncimageLoader.loadDrawable(datajson.getString("imgurl"), new AsyncImageLoader.ImageCallback() {
					        			@Override
					        			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
					        				ImageView imageViewByTag = (ImageView) v.findViewWithTag(imageUrl);
					        				if (imageViewByTag != null) {
					        					imageViewByTag.setImageDrawable(imageDrawable);
					        				}
					        			}
					        		});    
						  			// A null return means the image is still being fetched; a
						  			// white background stands in until the callback sets the
						  			// drawable.
						  			if(cachedImage == null){
						  				imageview.setBackgroundColor(Color.WHITE);
						  			}else{
						  				imageview.setImageDrawable(cachedImage);
						  			}
						  			
						  			webinfo.getSettings().setDefaultTextEncodingName("utf-8");   //设置文件编码  
						  			webinfo.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
						  			// ChangeTheme wraps the HTML using the global night-mode and
						  			// large-font flags, so pages built after a flag changes pick
						  			// up the new style.
						  			String webresult = ChangeTheme.WebViewStyle(datajson.getString("content"), webinfo,Common.isYejian,Common.isDazihao);
						  			webinfo.loadDataWithBaseURL("http://p2.zhimg.com/", webresult,"text/html","utf-8", null);  
						  			
						  			pinglun_num.setText(datajson.getString("points").toString());
					            	title.setText(datajson.getString("title"));
					            	// Only an article that is shown is kept, so a failed answer is asked for again.
					            	FileUtils.saveFile(Common.PATH + "file/", MD5Utils.MD5("http://bbs.news.example/journal/content_api.php") + list.get(position), s);
					            }  
							}
				        } catch (JSONException e) {
				            e.printStackTrace();
				        }

					}});
			}}).start();
		
		//点赞 收藏点赞数
		new Thread(new Runnable(){
			@Override
			public void run() {
				DisplayMetrics metric = new DisplayMetrics();
				((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
                int width = metric.widthPixels;  // 屏幕宽度（像素）
        		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
        		// Unlike the content request, this one is never cached and includes the user id,
        		// so the point count and favorite state are always fresh; both threads set
        		// pinglun_num, and whichever response is posted last wins.
        		final String result = HttpRequest.sendPostMessage(context,JsonUtils.getNewsInfodianpingJson(list.get(position).toString(), width / density, userinfo.readUid()), "http://bbs.news.example/journal/content_api.php", "utf-8");
				mhandler.post(new Runnable(){

					@Override
					public void run() {
						if(result != null){
							try {
								JSONObject json = new JSONObject(result);
					            int msg = json.getInt("msg");
					            if(msg == 1){
					            	JSONObject datajson = json.getJSONArray("data").getJSONObject(0);
					            	
					            	pinglun_num.setText(datajson.getString("points").toString());
					            	// favs is read as a string and parsed; any value above zero
					            	// means this user has already favorited the article.
					            	if(Integer.parseInt(datajson.getString("favs")) > 0){
					            		bshoucang.setChecked(true);
					            	}else{
					            		bshoucang.setChecked(false);
					            	}
					            }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}});
				
			}}).start();
				
		// Shared by the comment row and its button; request code 11000 delivers the result to the
		// hosting activity's onActivityResult, not to this adapter.
		View.OnClickListener pinglunlistener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("nid", list.get(position));
				intent.setClass(context, PinglunActivity.class);
				((Activity)context).startActivityForResult(intent,11000);
			}};
		rpinglun.setOnClickListener(pinglunlistener);
		bpinglun.setOnClickListener(pinglunlistener);
		
		//收藏
		View.OnClickListener shoucanglistener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without either login flag, the login screen opens and the checkbox is forced
				// back to unchecked, so it never shows a favorite the server has not confirmed.
				if(!Common.isSinaLogin && !Common.isTecentLogin){
					Intent intent = new Intent();
					intent.setClass(context, WeiboLoginActivity.class);
					context.startActivity(intent);
					bshoucang.setChecked(false);
				}else{
					// A checked box means the article is already a favorite, so this click sends
					// the cancel request; an unchecked box sends the add request below.
					if(bshoucang.isChecked()){
						new Thread(new Runnable(){
							@Override
							public void run() {
								DisplayMetrics metric = new DisplayMetrics();
								((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metric);
				                int width = metric.widthPixels;  // 屏幕宽度（像素）
				        		float density = metric.density;  // 屏幕密度（0.75 / 1.0 / 1.5）
				        		final String result = HttpRequest.sendPostMessage(JsonUtils.getNewsInfoCancelShoucang(list.get(position), width / density, userinfo.readUid()), "http://bbs.news.example/journal/favorites_cancel_api.php", "utf-8");
								mhandler.post(new Runnable(){

									@Override
									public void run() {
										if(result != null){
											try {
												System.out.println("result == " + result);
												JSONObject json = new JSONObject(result);
												int msg = json.getInt("msg");
												if(msg == 1){
													Toast.makeText(context, "取消成功", Toast.LENGTH_SHORT).show();
													bshoucang.setChecked(false);
												}else{
													Toast.makeText(context, "取消失败", Toast.LENGTH_SHORT).show();
													// On failure the box is set back to checked, because
													// the favorite still stands on the server.
													bshoucang.setChecked(true);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}});
								
							}}).start();
					}else{
						new Thread(new Runnable(){
							@Override
							public void run() {
								//收藏日报
								final String result = HttpRequest.sendPostMessage(JsonUtils.ShoucangJson(list.get(position), userinfo.readUid()), "http://bbs.news.example/journal/favorites_api.php", "utf-8");
								mhandler.post(new Runnable(){

									@Override
									public void run() {
										if(result != null){
											try {
												JSONObject json = new JSONObject(result);
												int msg = json.getInt("msg");
												if(msg == 1){
													Toast.makeText(context, "收藏成功", Toast.LENGTH_SHORT).show();
													bshoucang.setChecked(true);
												}else{
													Toast.makeText(context, "收藏失败", Toast.LENGTH_SHORT).show();
													bshoucang.setChecked(false);
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									}});
								
							}}).start();
					}
				}
			}};
			// The checkbox is disabled, so only the row's listener toggles it, and its state
			// changes only when a server response arrives.
			shoucang.setOnClickListener(shoucanglistener);bshoucang.setEnabled(false);
			
		//分享
		View.OnClickListener sharelistener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// This local list holds one name and icon entry per platform in Common.pingtai and
				// shadows the adapter's article list inside this method.
				List<Map<String,Object>> list = new ArrayList<Map<String,Object>>(); 
				for(int i=0; i < Common.pingtai.length; i++){
					Map<String,Object> map = new HashMap<String,Object>(); 
					map.put("pingtai", Common.pingtai[i].getName()); 
					map.put("icon", Common.pingtai[i].getIconID());
					list.add(map);
				}
				ShareAdapter adapter = new ShareAdapter(context,list);
				// Item 0 is preselected, and choosing an item immediately triggers the action for
				// that index.
				new AlertDialog.Builder(context).setSingleChoiceItems(adapter,
						0, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Indexes 0 and 1 open ShareActivity with the index as the type; 2
								// shares to a chat session and 3 to the timeline through the WX
								// API.
								switch(which){
								case 0:
								case 1:
									Intent intent = new Intent();
									intent.setClass(context, ShareActivity.class);
									intent.putExtra("type", which);
									context.startActivity(intent);
									dialog.dismiss();
									break;
								case 2:
								case 3:
									//微信分享主要实现代码
		                            WXWebpageObject webobj = new WXWebpageObject();
		                            webobj.webpageUrl = "http://www.news.example";
		                            WXMediaMessage msg = new WXMediaMessage();
		                            msg.mediaObject = webobj;
		                            msg.description = title.getText().toString();
		                            msg.title = title.getText().toString();
		                            msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.icon192));
		                            SendMessageToWX.Req wx_req = new SendMessageToWX.Req();
		                            if(which == 2){
		                            	wx_req.scene = SendMessageToWX.Req.WXSceneSession;
		                            }else if(which == 3){
		                            	wx_req.scene = SendMessageToWX.Req.WXSceneTimeline;
		                            }
		                            // The current time in milliseconds is used as the transaction
		                            // string to tell one share request from another.
		                            wx_req.transaction = String.valueOf(System.currentTimeMillis());
		                            wx_req.message = msg;
		                            wx_api.sendReq(wx_req);
									dialog.dismiss();
									break;
								}
							}
						}).show();
			}
			
		};
		share.setOnClickListener(sharelistener);
		bshare.setOnClickListener(sharelistener);
		
		// Applies night-mode colors to the page body and the bottom bar after all views are wired,
		// before the page is added.
		ChangeTheme.LayoutStyle((RelativeLayout) v.findViewById(R.id.newsinfo), Common.isYejian);
		ChangeTheme.LayoutStyle((RelativeLayout) v.findViewById(R.id.news_daohang), Common.isYejian);
		
		container.addView(v);
		return v;
	}
	/**
	 * Created when the adapter is constructed, this Handler binds to that thread's looper, so the
	 * adapter must be built on the UI thread for the posted updates to touch views.
	 */
	private Handler mhandler = new Handler(){public void handleMessage(Message msg) {super.handleMessage(msg);};};
	
	/**
	 * Creates the API object with the app id and registers the app; this must run before any
	 * share, since the share case calls wx_api.sendReq.
	 */
	public void regToWX(){
		wx_api = WXAPIFactory.createWXAPI(context, wx_appID, true);
	    wx_api.registerApp(wx_appID);
	}
}
