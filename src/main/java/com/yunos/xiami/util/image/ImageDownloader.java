/*
 * Loads bitmaps through Volley with one shared LRU memory cache. getImage answers from that cache
 * when it can. Otherwise it queues an ImageRequest whose success stores the bitmap before passing
 * it on. The cache is sized and measured in bytes.
 */
package com.yunos.xiami.util.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;

/**
 * The app's image loader: Volley's ImageLoader over one request queue and a memory cache of a
 * quarter of the heap, which getImage and putImage share by URL key.
 */
public class ImageDownloader extends ImageLoader {
	private final RequestQueue mQueue;
	private final BitmapCache mCache;

	public ImageDownloader(Context context) {
		// The queue is built on the application context, not on the caller's context, which may be
		// an Activity.
		this(Volley.newRequestQueue(context.getApplicationContext()), new BitmapCache());
	}

	private ImageDownloader(RequestQueue queue, BitmapCache cache) {
		super(queue, cache);
		mQueue = queue;
		mCache = cache;
	}

	public static String getCacheKey(String url) {
		return url;
	}

	/**
	 * Delivers a cached bitmap at once, otherwise fetches the image (tagged with tag) and caches it.
	 */
	public void getImage(String url, final Response.Listener<Bitmap> listener,
			Response.ErrorListener errorListener, ImageView view, String tag) {
		final String key = getCacheKey(url);
		// A null key skips the lookup, because LruCache refuses null keys.
		Bitmap cached = key == null ? null : mCache.getBitmap(key);
		if (cached != null) {
			// A cache hit reaches the listener synchronously, before getImage returns, and no
			// request is made.
			listener.onResponse(cached);
			return;
		}
		ImageRequest request = new ImageRequest(url, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				// The bitmap is cached before the listener runs, so a request the listener makes
				// for the same URL finds it.
				putImage(key, response);
				listener.onResponse(response);
			}
		}, 0, 0, Bitmap.Config.ARGB_8888, errorListener);
		request.setTag(tag);
		mQueue.add(request);
	}

	public void putImage(String key, Bitmap bitmap) {
		// Null keys and null bitmaps are dropped silently, because LruCache.put throws on either.
		if (key != null && bitmap != null) {
			mCache.putBitmap(key, bitmap);
		}
	}

	private static class BitmapCache extends LruCache<String, Bitmap> implements ImageCache {
		BitmapCache() {
			// The cap is in bytes: a 64 MB heap limit gives 16 MB.
			super((int) (Runtime.getRuntime().maxMemory() / 4));
		}

		@Override
		protected int sizeOf(String key, Bitmap value) {
			// Counts bytes to match the cap; a 100×100 ARGB_8888 bitmap counts 40000.
			return value.getByteCount();
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}
	}
}
