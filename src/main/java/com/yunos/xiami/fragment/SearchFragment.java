/*
 * Lets the user type a keyword and start a search, then waits for a broadcast saying whether the
 * search succeeded. searchClick checks the keyword and the network, starts a SearchDataManager and
 * shows the progress bar. The receiver, registered in onResume and unregistered in onPause, then
 * either asks MainActivity to swap in SearchResultFragment with the result and keyword, or shows
 * the no-result text. It always hides the progress bar. A delayed message after each resume
 * focuses the search box once per resume, tracked by isFocused.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import com.yunos.xiami.Util;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.dm.SearchDataManager;
import com.yunos.xiami.view.BigToast;

import st.com.xiami.R;

public class SearchFragment extends Fragment {

	public static final String SEARCH_SUCCESS = "com.xiami.search_success";
	public static final String SEARCH_FAILED = "com.xiami.search_failed";

	/**
	 * Holds the text from the last searchClick so the success broadcast can pass it on together
	 * with the result.
	 */
	String keyword;
	ProgressBar searchProgress;
	TextView noResult;
	MainActivity main;
	EditText searchBox;

	SearchDataManager sdm;
	
	/**
	 * Reset to false in onPause so the delayed message after the next resume focuses the box
	 * again.
	 */
	private boolean isFocused;
	
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (SEARCH_SUCCESS.equals(action)) {
				Bundle b = new Bundle();
				// The serializable result from the broadcast goes into a new Bundle under the same
				// "result" key, with the keyword added beside it.
				Serializable s = intent.getSerializableExtra("result");
				b.putSerializable("result", s);
				b.putString("keyword", keyword);
				((MainActivity) getActivity()).replaceContent(
						SearchResultFragment.class.getName(), b);

			} else if (SEARCH_FAILED.equals(action)) {
				noResult.setVisibility(View.VISIBLE);
			}
			searchProgress.setVisibility(View.GONE);
		}
	};

	@Override
	public void onAttach(Activity activity) {
		main = (MainActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.search, null);

		searchBox = (EditText) view.findViewById(R.id.search_box);
		searchBox.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	                searchClick();
	                
	                InputMethodManager input = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
	    			input.hideSoftInputFromWindow(main.getCurrentFocus().getWindowToken(),
	    					InputMethodManager.HIDE_NOT_ALWAYS);
	            }
	            // Returning false leaves the action unconsumed, so the editor's default handling
	            // still runs after the search starts.
	            return false;
	        }
	    });
		Button searchGo = (Button) view.findViewById(R.id.search_go);
		searchProgress = (ProgressBar) view.findViewById(R.id.search_progress);
		searchProgress.setVisibility(View.GONE);
		noResult = (TextView) view.findViewById(R.id.no_result);
		noResult.setVisibility(View.GONE);
		searchGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				searchClick();
			}
		});
		return view;
	}

	public void searchClick() {
		keyword = searchBox.getText().toString();
		// Text made only of whitespace counts as empty, so a toast is shown and no search starts.
		if (keyword == null || keyword.trim().equals("")) {
			BigToast.showBigToast(getActivity(), "\u8bf7\u8f93\u5165\u641c\u7d22\u5173\u952e\u8bcd", Toast.LENGTH_SHORT);
			return;
		}
		// When this check fails, nothing starts and the progress and no-result views keep their
		// current state.
		if (Util.CheckNetwork(main, true)) {
			sdm = new SearchDataManager(keyword, main,
					main.getConnectionSource());
			sdm.getResults();
			searchProgress.setVisibility(View.VISIBLE);
			// Hides a no-result message left over from an earlier failed search.
			noResult.setVisibility(View.GONE);
		}
	}

	@Override
	public void onResume() {
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(SEARCH_SUCCESS);
		mFilter.addAction(SEARCH_FAILED);
		getActivity().registerReceiver(mReceiver, mFilter);
		
		// After 400 ms the handler gives the search box focus unless it was already focused during
		// this resume.
		handler.sendEmptyMessageDelayed(0, 400);
		
		super.onResume();
	}
	
	// Gives the search box focus shortly after the fragment resumes
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {

			if (!isFocused) {
				makeFocus();
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onPause() {
		// Pairs with the registration in onResume, so broadcasts that arrive while the fragment is
		// paused are not received.
		getActivity().unregisterReceiver(mReceiver);
		isFocused = false;
		super.onPause();
	}
	
	private void makeFocus() {
		isFocused = true;
		searchBox.requestFocusFromTouch();
	}
}
