/*
 * Collects free-text feedback and posts it to a server off the UI thread, then reports the outcome
 * in a dialog. A tap on the submit button sends message 0 to mhandler, which shows a progress
 * dialog and starts a worker thread that builds the request body from the stored nickname and the
 * text field. The worker posts the reply handling back through the same handler, so the dialogs
 * are created on the main thread. The reply counts as success only when it parses as JSON with an
 * integer "msg" equal to 1.
 */
package com.ixneto.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;
import com.ixneto.user.UserInfo;
import com.ixneto.utils.ChangeTheme;
import com.ixneto.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class WriteFankuiActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Kept as a field because the posted runnable dismisses it, and each submit replaces the
	 * reference with a new progress dialog.
	 */
	ProgressDialog dialog;
	
	EditText feedbackinfo;

	UserInfo userinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yijianfankui);
		
		userinfo = new UserInfo(this);
		feedbackinfo = (EditText)findViewById(R.id.yijianfankui_info);
		
		findViewById(R.id.yijianfankui_tijiao).setOnClickListener(this);
		
		ChangeYejian();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.yijianfankui_tijiao:
			//提交
			mhandler.sendEmptyMessage(0);
			break;
		}
	}
	
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 提交
				
				dialog = ProgressDialog.show(WriteFankuiActivity.this, "", "加载中。。。");
				new Thread(new Runnable() {
					@Override
					public void run() {
						String name = userinfo.readNick();
						// An empty nickname means no name is stored, so the request is sent as
						// "guest".
						if(name.equals("")){
							name = "guest";
						}
						final String result = HttpRequest.sendPostMessage(WriteFankuiActivity.this,
										JsonUtils.FeedBack(name, feedbackinfo.getText().toString()),
										"http://bbs.app.example/journal/feedback_api.php","utf-8");
						// The worker must not touch views, so the progress dialog is dismissed and
						// the result dialog shown in a runnable posted to mhandler. That handler
						// is created in a field initializer, so it runs on the thread that built
						// the activity.
						mhandler.post(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
								// A null result is reported as a network problem, with a different
								// message from a refusal by the server.
								if(result != null){
									try {
										JSONObject feedbackJson = new JSONObject(result);
										int msg = feedbackJson.getInt("msg");
										if(msg == 1){
											new AlertDialog.Builder(WriteFankuiActivity.this)
											.setTitle("提示")
											.setMessage("反馈成功！")
											.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
													// Only the success dialog finishes the activity; the
													// failure dialogs leave the typed text in place for
													// another try.
													finish();
												}
											}).show();
										}else{
											new AlertDialog.Builder(WriteFankuiActivity.this)
											.setTitle("提示")
											.setMessage("反馈失败！")
											.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													dialog.dismiss();
												}
											}).show();
										}
									} catch (JSONException e) {
										// A reply that is not JSON, or has no integer "msg", is a
										// failure too.
										e.printStackTrace();
										new AlertDialog.Builder(WriteFankuiActivity.this).setTitle("提示")
										.setMessage("反馈失败！").setNegativeButton("关闭", null).show();
									}
								}else{
									new AlertDialog.Builder(WriteFankuiActivity.this)
									.setTitle("提示")
									.setMessage("反馈失败！请检查网络！")
									.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									}).show();
								}
							}
						});
					}
				}).start();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Applies the shared Common.isYejian flag to the title bar through ChangeTheme.Daohang. It is
	 * called only from onCreate, so a later change to the flag shows only when the activity is
	 * created again.
	 */
	public void ChangeYejian() {
		RelativeLayout title = (RelativeLayout) findViewById(R.id.yijianfankui_title);
		ChangeTheme.Daohang(title, Common.isYejian);
	}
}
