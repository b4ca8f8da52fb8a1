/*
 * Shows images fetched by URL in image views. loadImage records the view's latest request and
 * shows a cached bitmap at once, or else the loading image. When the download finishes, a reply is
 * posted to the main thread and shown only if it is still the view's latest request. show passes
 * each result to the callback first and sets it on the view only if the callback declines.
 */
package com.yunos.cloudzone.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.yunos.tv.resource.Downloader;
import com.yunos.tv.resource.LruResourceManager;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images by URL into image views through the shared LruResourceManager. The loading image
 * shows until the picture comes; then the callback hears the picture (null when it failed) and,
 * unless it sets the view itself, the picture is shown.
 */
public class ImageFetcher {

	public interface Callback {
		/** Returns true when it has set the view's image itself. */
		boolean onPostExecute(ImageView imageView, Drawable drawable);
	}

	private final Callback mCallback;
	/**
	 * Download replies may come on other threads; posting through this handler keeps all view
	 * changes on the main thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** The last request of each view: a reply for an older one is dropped. */
	private final Map<ImageView, LruResourceManager.Request> mRequests = new WeakHashMap<ImageView, LruResourceManager.Request>();
	private int mLoadingImage;

	public ImageFetcher(Callback callback) {
		mCallback = callback;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void loadImage(String url, final ImageView imageView) {
		final LruResourceManager.Request request = new LruResourceManager.Request(url, null);
		request.replyListener = new LruResourceManager.ReplyListener() {
			@Override
			public void onDownloadProgress(LruResourceManager.Request r, long bytesReceived, long bytesTotal) {
			}

			@Override
			public void onFinished(LruResourceManager.Request r, final Downloader.Error error) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Compares by identity. If a recycled view asked for picture A and then
						// picture B, A's reply finds B's request here and is dropped.
						if (mRequests.get(imageView) == request) {
							// On an error the callback gets null, and unless it sets the view
							// itself, the view's image is cleared.
							show(imageView, error == Downloader.Error.NoError ? cached(request) : null);
						}
					}
				});
			}
		};
		// Recorded before the lookup, so a reply for this request is accepted whenever it arrives.
		mRequests.put(imageView, request);
		Bitmap bitmap = cached(request);
		if (bitmap != null) {
			show(imageView, bitmap);
		} else {
			imageView.setImageResource(mLoadingImage);
		}
	}

	/** The picture when it is loaded; otherwise null, and the load is started or joined. */
	private static Bitmap cached(LruResourceManager.Request request) {
		try {
			// The cast expects the manager to hold a Bitmap for an image URL.
			return (Bitmap) LruResourceManager.getSingleton().get(request);
		} catch (IOException e) {
			// An IOException counts as not loaded yet, so the caller shows the loading image.
			return null;
		}
	}

	private void show(ImageView imageView, Bitmap bitmap) {
		Drawable drawable = bitmap == null ? null : new BitmapDrawable(imageView.getResources(), bitmap);
		// The callback sees every result, null included, and false leaves it to this method to set
		// it.
		if (!mCallback.onPostExecute(imageView, drawable)) {
			imageView.setImageDrawable(drawable);
		}
	}
}
