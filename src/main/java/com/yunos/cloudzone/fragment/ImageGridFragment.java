/*
 * Shows cloud images in the grid from ZoneGridFragment through a ThumbImageAdapter that is given
 * the parent's image fetcher. After each load it puts a blank background behind the image, and
 * shows a missing-picture icon when no drawable came back.
 */
package com.yunos.cloudzone.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.cloudzone.adapter.ThumbImageAdapter;
import com.yunos.cloudzone.conf.G;

import st.com.xiami.R;

public class ImageGridFragment extends ZoneGridFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "ImageGridFragment";

	public ImageGridFragment() {
		super(G.ZONE_MODID.IMAGE);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ThumbImageAdapter(getActivity());
		mAdapter.setImageFetcher(mImageFetcher);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mGridView.setAdapter(mAdapter);
		return v;
	}

	// Returns true when the missing-picture placeholder was set
	@Override
	public boolean onPostExecute(ImageView imageView, Drawable drawable) {
		boolean handled = false;
		if (imageView != null) {
			// The background is set for every result, loaded or not. Only a null drawable swaps in
			// the placeholder and reports the load as handled.
			imageView.setBackgroundResource(R.drawable.tv_cloud_blankicon);
			if (drawable == null) {
				handled = true;
				imageView.setImageResource(R.drawable.tv_ic_cloud_picture_missed);
			}
		}
		return handled;
	}

}
