/*
 * Shows cloud videos in the grid from ZoneGridFragment through a ThumbVideoAdapter fed by the
 * parent's image fetcher, with a video blank icon while thumbnails load. After each load the image
 * gets a blank background, plus a missing-film icon if no drawable came back. The selection and
 * focus listeners keep a play marker on the selected cell only, and hide all markers when the
 * selection or the focus is lost.
 */
package com.yunos.cloudzone.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.yunos.cloudzone.adapter.ThumbVideoAdapter;
import com.yunos.cloudzone.conf.G;

import st.com.xiami.R;

public class VideoGridFragment extends ZoneGridFragment implements
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

	@SuppressWarnings("unused")
	private static final String TAG = "VideoGridFragment";

	public VideoGridFragment() {
		super(G.ZONE_MODID.VIDEO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ThumbVideoAdapter(getActivity());
		mAdapter.setImageFetcher(mImageFetcher);
		mImageFetcher.setLoadingImage(R.drawable.tv_cloud_blankicon_video);
	}

	// Returns true when the missing-film placeholder was set
	@Override
	public boolean onPostExecute(ImageView imageView, Drawable drawable) {
		boolean handled = false;
		if (imageView != null) {
			// The background is set whether or not the load worked. Only a null drawable adds the
			// placeholder.
			imageView.setBackgroundResource(R.drawable.tv_cloud_blankicon);
			if (drawable == null) {
				handled = true;
				imageView.setImageResource(R.drawable.tv_ic_cloud_film_missed);
			}
		}
		return handled;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, container, savedInstanceState);
		mGridView.setAdapter(mAdapter);
		mGridView.setOnItemSelectedListener(this);
		mGridView.setOnFocusChangeListener(this);
		return v;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		int count = mGridView.getChildCount();
		// Only visible rows have child views, so the adapter position is turned into a child
		// index. For example, position 20 with first visible position 15 is child 5.
		int viewPosition = position - mGridView.getFirstVisiblePosition();
		View v;
		ThumbVideoAdapter.ViewHolder holder;
		for (int index = 0; index < count; index++) {
			v = mGridView.getChildAt(index);
			if (v != null) {
				holder = (ThumbVideoAdapter.ViewHolder) v
						.getTag();
				if (viewPosition == index) {
					holder.playView.setVisibility(View.VISIBLE);
				} else {
					holder.playView.setVisibility(View.GONE);
				}
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		// Loops up to the adapter's item count. getChildAt gives null for indexes past the
		// attached children, and the null check skips those.
		int count = mGridView.getCount();
		View v;
		ThumbVideoAdapter.ViewHolder holder;
		for (int i = 0; i < count; i++) {
			v = mGridView.getChildAt(i);
			if (v != null) {
				holder = (ThumbVideoAdapter.ViewHolder) v
						.getTag();
				holder.playView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			// Passes null as the parent, which onNothingSelected does not read.
			onNothingSelected(null);
			mGridView.setSelection(AdapterView.INVALID_POSITION);
		}
	}
}
