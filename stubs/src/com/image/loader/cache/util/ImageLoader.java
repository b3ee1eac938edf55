// Stand-in for the image loader library (com.image.loader.cache.util.ImageLoader), as
// activities/DynamicActivity.java and items/ApplyLayoutTask.java use it: fetches an image (http(s),
// file:///android_asset/..., or a file path) and decodes it off the UI thread, scaled to fit the
// size given with setSize, sets it on the view on the UI thread and tells the listener; keeps a
// memory cache of ImageCacheParams.memoryCacheSize bytes.
package com.image.loader.cache.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;
import android.widget.ImageView;

import com.quaberix.flexcoder2.callbacks.ImageListener;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {
	private static final String ASSET_PREFIX = "file:///android_asset/";

	private final Context context;
	private int width;
	private int height;
	private LruCache<String, Bitmap> memoryCache;
	private final Map<ImageView, Request> pending = new WeakHashMap<ImageView, Request>();
	private final Object pauseLock = new Object();
	private boolean paused;

	/** imageSize: width and height of the images until setSize says otherwise. */
	public ImageLoader(Context context, int imageSize) {
		this.context = context.getApplicationContext();
		this.width = imageSize;
		this.height = imageSize;
	}

	/** Makes the memory cache; the fragment manager is not needed by this stand-in. */
	public void addCache(FragmentManager fragmentManager, ImageCacheParams params) {
		memoryCache = new LruCache<String, Bitmap>(params.memoryCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	/** Size the next loads are scaled to fit. */
	public void setSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/**
	 * Loads url into view (on the UI thread). listener is told onLoadStart first when showProgress,
	 * and onLoadComplete when the image (or errorBitmap, on failure) is set.
	 */
	public void load(String url, ImageView view, boolean showProgress, Bitmap errorBitmap, ImageListener listener) {
		String key = url + "@" + width + "x" + height;
		Bitmap cached = memoryCache != null ? memoryCache.get(key) : null;
		if (cached != null) {
			pending.remove(view);
			view.setImageBitmap(cached);
			if (listener != null)
				listener.onLoadComplete();
			return;
		}
		if (showProgress && listener != null)
			listener.onLoadStart();
		Request request = new Request(url, key, width, height, view, errorBitmap, listener);
		pending.put(view, request);
		request.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** While paused, loads wait before fetching. */
	public void setPaused(boolean paused) {
		synchronized (pauseLock) {
			this.paused = paused;
			pauseLock.notifyAll();
		}
	}

	/** Empties the memory cache. */
	public void flush() {
		if (memoryCache != null)
			memoryCache.evictAll();
	}

	/** Empties the memory cache and lets waiting loads go. */
	public void close() {
		flush();
		setPaused(false);
	}

	private final class Request extends AsyncTask<Void, Void, Bitmap> {
		final String url;
		final String key;
		final int width;
		final int height;
		final ImageView view;
		final Bitmap errorBitmap;
		final ImageListener listener;

		Request(String url, String key, int width, int height, ImageView view, Bitmap errorBitmap, ImageListener listener) {
			this.url = url;
			this.key = key;
			this.width = width;
			this.height = height;
			this.view = view;
			this.errorBitmap = errorBitmap;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... unused) {
			try {
				synchronized (pauseLock) {
					while (paused)
						pauseLock.wait();
				}
				Bitmap bitmap = decode(fetch(url), width, height);
				if (bitmap != null && memoryCache != null)
					memoryCache.put(key, bitmap);
				return bitmap;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (pending.get(view) != this)
				return;
			pending.remove(view);
			if (bitmap != null)
				view.setImageBitmap(bitmap);
			else if (errorBitmap != null)
				view.setImageBitmap(errorBitmap);
			if (listener != null)
				listener.onLoadComplete();
		}
	}

	private byte[] fetch(String url) throws IOException {
		InputStream in;
		if (url.startsWith(ASSET_PREFIX))
			in = context.getAssets().open(url.substring(ASSET_PREFIX.length()));
		else if (url.startsWith("/"))
			in = new FileInputStream(url);
		else
			in = new URL(url.startsWith("www") ? "http://" + url : url).openStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/** Decodes data scaled to fit width x height (keeping its shape); null if not an image. */
	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (options.outWidth <= 0 || options.outHeight <= 0)
			return null;
		options.inSampleSize = 1;
		if (width > 0 && height > 0) {
			while (options.outWidth / (options.inSampleSize * 2) >= width
					&& options.outHeight / (options.inSampleSize * 2) >= height)
				options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (bitmap == null || width <= 0 || height <= 0)
			return bitmap;
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		if (scale == 1f)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}
}
