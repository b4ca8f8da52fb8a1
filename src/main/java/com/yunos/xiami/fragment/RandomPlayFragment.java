/*
 * Shows a page with one image button that opens RandomPlayActivity, and serves as its own action
 * bar tab listener, so selecting the tab adds or shows the fragment and unselecting it hides the
 * fragment. setContainerViewId must be called before any tab callback, because onTabSelected
 * places the fragment in containerViewId under the tag mTag.toString(). A null mTag would throw at
 * that point. The hosting activity must be a MainActivity, since onAttach casts to it.
 */
package com.yunos.xiami.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.RandomPlayActivity;
import com.yunos.xiami.data.dm.DataManager;

import st.com.xiami.R;

public class RandomPlayFragment extends Fragment implements ActionBar.TabListener {

	ImageButton ibRandomPlay;

	private int containerViewId;
	private DataManager.SECTION mTag;

	MainActivity main;

	public static RandomPlayFragment newInstance(Bundle args) {
		return new RandomPlayFragment();
	}

	/**
	 * Sets the container the fragment is added to and the section whose toString() value is used
	 * as the fragment tag.
	 */
	public void setContainerViewId(int id, DataManager.SECTION tag) {
		this.containerViewId = id;
		this.mTag = tag;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is any other activity; main is later the
		// context for the RandomPlayActivity intent.
		main = (MainActivity) activity;

		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.random_pre_playing, null);
		ibRandomPlay = (ImageButton) view.findViewById(R.id.ibRandomPlay);
		ibRandomPlay.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(main, RandomPlayActivity.class));
			}
		});

		return view;
	}

	public void showLoading() {
	}

	public void hideLoading() {
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	static RandomPlayFragment fragment = new RandomPlayFragment();

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		FragmentManager fm = getFragmentManager();
		if (fm != null) {
			// A fragment already registered under this section's tag means this one was added
			// before, so it is only shown again; otherwise it is added. Without a FragmentManager
			// the fragment is always added.
			Fragment f = fm.findFragmentByTag(mTag.toString());
			if (f == null) {
				ft.add(containerViewId, this, mTag.toString());
			} else {
				ft.show(this);
			}
		} else {
			ft.add(containerViewId, this, mTag.toString());
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Hiding instead of removing keeps the fragment and its view for the next time the tab is
		// selected.
		ft.hide(this);
	}
}
