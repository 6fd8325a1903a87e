package com.calvoza.schoolfootball.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads a picture from a URL on a worker thread and shows it in the ImageView, scaled down
 * towards the given size. The view keeps its placeholder when the load fails or when its tag
 * no longer names this URL (a recycled list row).
 */
public class ImageLoad {

	public void imageLoad(final ImageView imageView, final String url, final Activity activity,
			final int width, final int height) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url, width, height);
				if (bitmap == null)
					return;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		}).start();
	}

	private Bitmap load(String url, int width, int height) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			byte[] data = StreamTool.read(in);
			conn.disconnect();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = ImageUtil.getSampleSize(options.outWidth, options.outHeight, width, height);
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
