/*
 * Reads versionCode and versionName from the package manager and offers an update. Choosing update
 * runs downFile, which shows a progress dialog while a worker thread downloads the url through
 * HttpRequest.download. The result is then posted to the main looper, where the dialog closes and,
 * on success, the installer is opened on the file.
 */
package com.ixneto.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.ixneto.common.Common;
import com.ixneto.task.HttpRequest;

import java.io.File;

/**
 * The app's version from its manifest, and the dialog that offers a newer one.
 */
public class Update {
	private Context context;
	private Handler handler = new Handler(Looper.getMainLooper());

	public Update(Context context) {
		this.context = context;
	}

	/**
	 * Looks up the app's own package, so NameNotFoundException is rethrown unchecked instead of
	 * being turned into a null.
	 */
	private PackageInfo packageInfo() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getVerCode() {
		return packageInfo().versionCode;
	}

	public String getVerName() {
		return packageInfo().versionName;
	}

	/**
	 * Asks whether to update to verName; yes downloads url into Common.PATH + "file/" behind a
	 * progress dialog, then opens the installer on it.
	 */
	public void doNewVersionUpdate(final String url, String verName) {
		// Fixed Chinese texts: the title, a message with verName, and the update and later
		// buttons.
		new AlertDialog.Builder(context).setTitle("软件更新")
				.setMessage("发现新版本 " + verName + "，是否更新？")
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The question dialog is closed first, so only the progress dialog is
						// shown during the download.
						downFile(url);
					}
				})
				.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	private void downFile(final String url) {
		final ProgressDialog progress = ProgressDialog.show(context, "", "正在下载，请稍候…");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The file name is the url's text after its last slash; ".../apk/news-2.apk" saves
				// as "news-2.apk". A url with no slash uses the whole url as the name.
				final File file = new File(Common.PATH + Common.FILE_PATH,
						url.substring(url.lastIndexOf('/') + 1));
				final boolean done = HttpRequest.download(url, file);
				// The UI work is posted to the main looper, since this runs on the worker thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						// The progress dialog closes either way; a failed download shows no
						// message.
						progress.dismiss();
						if (done) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
							// NEW_TASK lets the intent start even when context is not an activity.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							context.startActivity(intent);
						}
					}
				});
			}
		}).start();
	}
}
