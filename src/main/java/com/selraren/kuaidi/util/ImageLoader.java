/*
 * Sets remote pictures on ImageViews. A hit in the static url-to-bitmap cache is shown at once. On
 * a miss the view is cleared, and the picture is fetched on a single shared background thread,
 * then cached and set on the UI thread. It is set only if the view's tag still equals the url, and
 * callers must set that tag themselves.
 */
package com.selraren.kuaidi.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures off the main thread and keeps them. A picture is set only while the view's tag
 * still holds its url, since the callers recycle their rows.
 */
public class ImageLoader {

	/**
	 * Shared by every instance, and nothing in this class removes entries.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	/**
	 * One thread for all loads, so fetches run one at a time in the order requested.
	 */
	private static final ExecutorService loader = Executors.newSingleThreadExecutor();
	private final Activity activity;

	public ImageLoader(Context context, Activity activity) {
		this.activity = activity;
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap bitmap;
		synchronized (cache) {
			bitmap = cache.get(url);
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// Clearing the view keeps a recycled row from showing the picture of its old url while the
		// new one loads.
		imageView.setImageDrawable(null);
		loader.execute(new Runnable() {
			public void run() {
				// A failed load returns null and is not cached, so a later call for the same url
				// tries again.
				final Bitmap loaded = load(url);
				if (loaded == null)
					return;
				synchronized (cache) {
					cache.put(url, loaded);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (url.equals(imageView.getTag()))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any failure, whether a bad url, an I/O error or an exception while decoding, is
			// caught and gives null. The connection is always disconnected.
			return BitmapFactory.decodeStream(conn.getInputStream());
		} catch (Exception e) {
			return null;
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}
}
