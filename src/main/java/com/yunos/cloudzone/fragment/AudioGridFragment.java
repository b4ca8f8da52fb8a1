/*
 * Shows cloud audio in the grid from ZoneGridFragment, using a ThumbAudioAdapter, and shows a play
 * marker only on the selected cell. The adapter is made in onCreate and attached in onCreateView,
 * so it exists by the time the grid needs it. The selection and focus listeners keep the marker in
 * step: a new selection moves it, and losing the selection or the focus hides it everywhere.
 */
package com.yunos.cloudzone.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.yunos.cloudzone.adapter.ThumbAudioAdapter;
import com.yunos.cloudzone.conf.G;

public class AudioGridFragment extends ZoneGridFragment implements
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {
	@SuppressWarnings("unused")
	private static final String TAG = "AudioGridFragment";

	public AudioGridFragment() {
		super(G.ZONE_MODID.AUDIO);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAdapter = new ThumbAudioAdapter(getActivity());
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
	public boolean onPostExecute(ImageView imageView, Drawable drawable) {
		// Leaves the image view untouched after a thumbnail load and reports false.
		return false;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		int count = mGridView.getChildCount();
		// Child views exist only for visible rows, so the adapter position is turned into a child
		// index. For example, position 12 with first visible position 8 is child 4.
		int viewPosition = position - mGridView.getFirstVisiblePosition();
		View v;
		ThumbAudioAdapter.ViewHolder holder;
		for (int index = 0; index < count; index++) {
			v = mGridView.getChildAt(index);
			if (v != null) {
				// Assumes the tag of every child is a ThumbAudioAdapter.ViewHolder.
				holder = (ThumbAudioAdapter.ViewHolder) v.getTag();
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
		int count = mGridView.getCount();
		View v;
		ThumbAudioAdapter.ViewHolder holder;
		for (int i = 0; i < count; i++) {
			v = mGridView.getChildAt(i);
			if (v != null) {
				holder = (ThumbAudioAdapter.ViewHolder) v.getTag();
				holder.playView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			onNothingSelected(null);
			// Hides every marker first, then clears the grid selection so that no cell stays
			// selected without focus.
			mGridView.setSelection(AdapterView.INVALID_POSITION);
		}
	}
}
