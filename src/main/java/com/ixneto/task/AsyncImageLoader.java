package com.ixneto.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.ixneto.common.Common;
import com.ixneto.utils.MD5Utils;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Loads pictures by url. A picture held in memory or in the disk cache (Common.PATH + "img/" + the
 * MD5 of its url) comes back at once; otherwise null comes back, and the picture is downloaded on a
 * worker thread, saved to the disk cache and handed to the callback on the main thread. In
 * no-image mode nothing is downloaded.
 */
public class AsyncImageLoader {

	public interface ImageCallback {
		void imageLoaded(Drawable imageDrawable, String imageUrl);
	}

	private Context context;
	private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncImageLoader(Context context) {
		this.context = context;
	}

	public Drawable loadDrawable(final String imageUrl, final ImageCallback callback) {
		SoftReference<Drawable> reference = imageCache.get(imageUrl);
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		final File file = new File(Common.PATH + "img/", MD5Utils.MD5(imageUrl));
		Drawable cached = decode(file);
		if (cached != null) {
			imageCache.put(imageUrl, new SoftReference<Drawable>(cached));
			return cached;
		}
		if (Common.isNoImg) {
			return null;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (!HttpRequest.download(imageUrl, file)) {
					return;
				}
				final Drawable drawable = decode(file);
				if (drawable == null) {
					return;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
						callback.imageLoaded(drawable, imageUrl);
					}
				});
			}
		}).start();
		return null;
	}

	private Drawable decode(File file) {
		if (!file.exists()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
		return bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap);
	}
}
