/*
 * Shows one URL's image in an ImageView. It keeps the current Volley ImageContainer so that asking
 * for the same URL again does nothing and asking for a new one cancels the old. The default image
 * covers the loading, empty and failed cases, unless a custom listener takes over all results.
 */
package com.yunos.xiami.util.image;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;

/**
 * An ImageView showing the image at a URL through an ImageDownloader, with a default image while
 * it loads or when it fails. A custom listener, when set, receives the result instead.
 */
public class MyNetworkImageView extends ImageView {
	/**
	 * 0 means no default image; showDefault then clears the view.
	 */
	private int mDefaultImageId;
	private ImageDownloader.ImageListener mCustomListener;
	/**
	 * The pending or finished load for the current URL. It is null when there is none, or after an
	 * error.
	 */
	private ImageDownloader.ImageContainer mContainer;

	public MyNetworkImageView(Context context) {
		super(context);
	}

	public MyNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDefaultImageResId(int defaultImage) {
		mDefaultImageId = defaultImage;
	}

	public void setCustomImageListener(ImageDownloader.ImageListener listener) {
		mCustomListener = listener;
	}

	public void setImageUrl(String url, ImageDownloader loader) {
		if (mContainer != null) {
			// The same URL as the current load does nothing, so a load is not restarted.
			if (TextUtils.equals(url, mContainer.getRequestUrl())) {
				return;
			}
			// The old request is cancelled so that its late result can't replace the new image.
			mContainer.cancelRequest();
			mContainer = null;
		}
		// A null or empty URL makes no request and shows the default.
		if (TextUtils.isEmpty(url)) {
			showDefault();
			return;
		}
		// Volley's get answers at once with isImmediate true. The bitmap is null when the image
		// isn't cached, so the default shows until the network result arrives.
		mContainer = loader.get(url, new ImageDownloader.ImageListener() {
			@Override
			public void onResponse(ImageDownloader.ImageContainer response, boolean isImmediate) {
				// When a custom listener is set, it gets every result, and this view changes
				// nothing itself.
				if (mCustomListener != null) {
					mCustomListener.onResponse(response, isImmediate);
				} else if (response.getBitmap() != null) {
					setImageBitmap(response.getBitmap());
				} else {
					showDefault();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Clearing the container lets the same URL be requested again after a failure.
				mContainer = null;
				if (mCustomListener != null) {
					mCustomListener.onErrorResponse(error);
				} else {
					showDefault();
				}
			}
		});
	}

	private void showDefault() {
		if (mDefaultImageId != 0) {
			setImageResource(mDefaultImageId);
		} else {
			setImageBitmap(null);
		}
	}
}
