/*
 * Binds each comment map in the list to a reused row showing avatar, nickname, date, text, like
 * count and a like checkbox whose state comes from ZanInfo under the key nid+pid+current uid.
 * Tapping a row opens a dialog: the comment's author is offered deletion, other users a like or
 * unlike. Either request is posted on a background thread, and its reply is handed through handler
 * back to the thread that built the adapter. There the shared list map is changed and
 * notifyDataSetChanged rebinds the rows. Theme colours from Common.isYejian are applied at the end
 * of every bind.
 */
package com.ixneto.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixneto.activity.R;
import com.ixneto.common.Common;
import com.ixneto.task.AsyncImageLoader;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.user.ZanInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.JsonUtils;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论列表的每一项
 * 
 */
public class PinglunItemAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	/**
	 * The caller's list itself, not a copy, so removing a deleted comment here also shrinks the
	 * caller's list.
	 */
	private List<Map<String, Object>> list;
	private AsyncImageLoader asyncimageLoader;
	private UserInfo userinfo;
	/**
	 * Stores each user's like state per comment; it is read on every bind and written only after
	 * the server confirms a like or unlike.
	 */
	private ZanInfo zaninfo;

	public PinglunItemAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
		asyncimageLoader = new AsyncImageLoader(context);
		zaninfo = new ZanInfo(context);
		userinfo=new UserInfo(context);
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
		// The row id is just the position, so ids shift when a comment is removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ItemHolder holder;
		// A row is inflated only when no recycled view is given; the holder in the tag spares
		// repeated findViewById calls.
		if (convertView == null) {
			holder = new ItemHolder();
			convertView = inflater.inflate(R.layout.pinglun_listitem, parent,
					false);
			holder.touxiang = (ImageView) convertView
					.findViewById(R.id.pinglunitem_touxiang);
			holder.name = (TextView) convertView
					.findViewById(R.id.pinglunitem_name);
			holder.date = (TextView) convertView
					.findViewById(R.id.pinglunitem_date);
			holder.info = (TextView) convertView
					.findViewById(R.id.pinglunitem_info);
			holder.zan = (CheckBox) convertView
					.findViewById(R.id.pinglunitem_zan);
			holder.zannum = (TextView) convertView
					.findViewById(R.id.pinglunitem_zannum);
			holder.buju = (RelativeLayout) convertView
					.findViewById(R.id.pinglunitem_buju);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		// Each map needs nick, pinfo, date, zan, nid, pid, uid and headurl, since a missing key
		// makes toString throw a NullPointerException.
		holder.name.setText(list.get(position).get("nick").toString());//昵称
		holder.info.setText(list.get(position).get("pinfo").toString());//评论
		holder.date.setText(list.get(position).get("date").toString());//时间
		holder.zannum.setText(list.get(position).get("zan").toString());//赞次数
		// The key joins the three ids with no separator, so nid "12", pid "5" and uid "3" read the
		// key "1253".
		holder.zan.setChecked(zaninfo.read(list.get(position).get("nid").toString()+list.get(position).get("pid").toString()+userinfo.readUid()));//判断这条评论是否被点过赞
		// The checkbox only displays the state, so taps on it can't flip it; it changes through
		// binding or the like flow below.
		holder.zan.setEnabled(false);
		//头像加载
		// The url tag lets a late picture reach this row only while the row still waits for it.
		holder.touxiang.setTag(list.get(position).get("headurl").toString());
		Drawable cacheImage = asyncimageLoader.loadDrawable(
				list.get(position).get("headurl").toString(), new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						// Searching from the ImageView itself finds it only while its tag still
						// equals imageUrl, so a recycled row now bound to another url gets null
						// and the image is dropped.
						ImageView imageViewByTag = (ImageView) holder.touxiang.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setBackgroundDrawable(imageDrawable);
							notifyDataSetChanged();
						}
					}
				});
		if (cacheImage == null) {
			// The placeholder shows until the callback delivers the picture.
			holder.touxiang.setBackgroundResource(R.drawable.wutu);
		} else {
			holder.touxiang.setBackgroundDrawable(cacheImage);
		}
		
		// The comment this row shows now. The answers below change it, whatever the list or the
		// row shows by the time they come.
		final Map<String, Object> item=list.get(position);
		//监听评论上的点击事件
		holder.buju.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String[] choice=null;//用户的选项
				final int action;//用户的种类，0代表自己，1代表别人
				// Reads the map by position at tap time to decide whether the current user wrote
				// the comment.
				if(userinfo.readUid().equals(list.get(position).get("uid").toString())){
					choice=Common.pinglunzan_own;
					action=0;
				}else{
					action=1;
					// The offered choice follows the checkbox, which mirrors the saved like state.
					if(holder.zan.isChecked()){
						choice=Common.pinglunzan_other_unzan;
					}else{
						choice=Common.pinglunzan_other_zan;
					}
				}
				new AlertDialog.Builder(context)
				.setItems(choice, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the first entry acts; any other index falls through without a
						// request.
						switch (which) {
						case 0:
							switch (action) {
							case 0://自己
								new Thread(new Runnable() {//开线程删除自己的评论
									
									@Override
									public void run() {
										// The request runs off the UI thread because it blocks on
										// the network.
										final String result=HttpRequest.sendPostMessage(context, JsonUtils.DelPinglun(item.get("pid").toString()), "http://bbs.news.example/journal/comments_del_api.php", "utf-8");
										// Posting through handler moves the reply to the adapter's
										// thread, where the list and views may be touched.
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												// With a null reply nothing is removed and the row
												// stays.
												if(result!=null){
													try {
														JSONObject jsonObject=new JSONObject(result);
														int msg=jsonObject.getInt("msg");
														if(msg==1){
															// Removes the first map equal to item, even if
															// positions have shifted since the tap.
															list.remove(item);//删除成功后也要记得删除改列表项
															notifyDataSetChanged();//刷新列表
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
													
												}
											}
										});
									}
								}).start();
								break;
							case 1://赞
								int zan;//1代表赞，0代表取消赞
								// The checkbox flips before the request is sent. The answer rebinds the
								// rows, so it shows the saved like state again unless the like went
								// through.
								if(!holder.zan.isChecked()){
									zan=1;//未选中说明没有赞过这条评论
									holder.zan.setChecked(true);
								}else{
									zan=0;
									holder.zan.setChecked(false);
								}
								// Row taps are blocked until a reply or its absence re-enables the
								// row in either branch below.
								holder.buju.setEnabled(false);//不可点，上一条赞的请求还没有被响应
								final int zan1=zan;
								new Thread(new Runnable() {//异步发出赞的请求
									
									@Override
									public void run() {
										final String result=HttpRequest.sendPostMessage(context, JsonUtils.ZanJson(item.get("nid").toString(), item.get("pid").toString(), userinfo.readUid(), zan1), "http://bbs.news.example/journal/praise_api.php", "utf-8");
										handler.post(new Runnable() {
											
											@Override
											public void run() {
												if(result!=null){//有针对request请求的response时
													holder.buju.setEnabled(true);//可以重新点赞了
													try {
														JSONObject jsonObject=new JSONObject(result);
														int msg=jsonObject.getInt("msg");
														if(msg==1){//msg为1才说明真的成功了
															// The count follows the request. "7" becomes 8
															// after a like and 6 after an unlike.
															int zanNum=Integer.parseInt(item.get("zan").toString());
															if(zan1==1){
																zanNum++;
															}else{
																zanNum--;
															}
															// Uses the same key as the bind step, so the next
															// bind shows the confirmed state.
															zaninfo.save(item.get("nid").toString()+item.get("pid").toString()+userinfo.readUid(), zan1==1);
															//保存这条评论的赞状态
															item.put("zan", zanNum+"");
														}
													} catch (JSONException e) {
														e.printStackTrace();
													}
												}else{
													holder.buju.setEnabled(true);
												}
												// The rows are bound again from the list and the saved
												// like state, so the row that shows this comment shows
												// the answer, and a failed like shows its old state.
												notifyDataSetChanged();
											}
										});
									}
								}).start();
								break;

							default:
								break;
							}
							// Closes the dialog only after case 0 has started its request.
							dialog.dismiss();
							break;
						
						default:
							break;
						}
					}
				}).show();
				
			}
		});
		
		// Styling runs on every bind so recycled rows pick up a theme switch.
		ChangeTheme.ListLayoutStyle(holder.buju, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.info, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.date, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.name, Common.isYejian);
		ChangeTheme.TextViewStyle(holder.zannum, Common.isYejian);
		return convertView;
	}

	/**
	 * Holds the views found once per inflated row, kept in the row's tag.
	 */
	class ItemHolder {
		ImageView touxiang;
		TextView name, date, info, zannum;
		RelativeLayout buju;
		CheckBox zan;
	}

	/**
	 * Built without a Looper argument, so runnables posted to it run on the thread that constructs
	 * the adapter.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				new Thread(new Runnable() {
					@Override
					public void run() {
					}
				}).start();
				break;
			}
		}
	};
}
