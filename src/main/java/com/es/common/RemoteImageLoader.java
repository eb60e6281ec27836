/*
 * Fetches an image URL on a new thread, reads it fully into memory and decodes it, then sets the
 * bitmap on the view from the main thread. Failures are only logged and leave the view as it was.
 */
package com.es.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image from a URL into an ImageView, off the UI thread.
 */
public final class RemoteImageLoader {

	private final ImageView imageView;
	private final String url;

	public RemoteImageLoader(Context context, ImageView imageView, String url) {
		this.imageView = imageView;
		this.url = url;
	}

	public void start() {
		// A null or empty URL does nothing, so the view keeps whatever image it has.
		if (DateUtil.isEmpty(url)) return;
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					byte[] data;
					try {
						data = NetUtil.readAll(in);
					} finally {
						in.close();
					}
					final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
					// Data that does not decode gives a null bitmap and is skipped.
					if (bitmap != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					Logger.warn(AppConfig.logTag, "image failed: " + url, e);
				}
			}
		}.start();
	}
}
