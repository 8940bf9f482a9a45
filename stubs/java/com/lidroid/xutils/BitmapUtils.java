// Stand-in for the xUtils library (not served by any registry): only the members this app calls.
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class BitmapUtils {
	private final Context context;

	public BitmapUtils(Context context) {
		this.context = context;
	}

	public void display(final View view, final String uri) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		HttpUtils.POOL.execute(() -> {
			final Bitmap bmp;
			try {
				bmp = load(uri);
			} catch (Exception e) {
				return;
			}
			if (bmp == null) {
				return;
			}
			main.post(() -> {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bmp);
				} else {
					view.setBackground(new BitmapDrawable(context.getResources(), bmp));
				}
			});
		});
	}

	private static Bitmap load(String uri) throws Exception {
		InputStream in;
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection c = (HttpURLConnection) new URL(uri).openConnection();
			c.setConnectTimeout(15000);
			c.setReadTimeout(15000);
			if (c.getResponseCode() / 100 != 2) {
				c.disconnect();
				return null;
			}
			in = c.getInputStream();
		} else {
			in = new FileInputStream(uri.startsWith("file://") ? uri.substring(7) : uri);
		}
		byte[] data = HttpUtils.readAll(in);
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}
}
