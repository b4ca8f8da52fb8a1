/*
 * Runs an API GET request like DialogApiGetTask, but with the dialog turned off in the
 * constructor. It instead shows the ProgressBar with id android.R.id.progress in the given root
 * view before the request and hides it afterwards, unless disableProcessBar is called first.
 */
package fm.xiami.asynctasks;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import fm.xiami.oauth.XiamiOAuth;

import java.util.Map;

public abstract class ProgressBarApiGetTask<Result> extends DialogApiGetTask<Result> {

	ProgressBar mProgressBar;

	View mRootView;
	
	boolean isEnableProcessBar = true;

	public ProgressBarApiGetTask(Context context, View rootView, XiamiOAuth api, String method,
			Map<String, Object> params) {
		super(context, api, method, params);
		mRootView = rootView;
		disableDialog();
	}
	
	/**
	 * 禁用小菊花
	 */
	public void disableProcessBar() {
		isEnableProcessBar = false;
	}
	
	@Override
	protected void onPreExecute() {
		if (isEnableProcessBar) {
			mProgressBar = (ProgressBar)mRootView.findViewById(android.R.id.progress);
			if (mProgressBar != null) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Result t) {
		// mProgressBar stays null when the root view has no such bar or the bar was disabled
		// before onPreExecute, so this check covers both cases.
		if (isEnableProcessBar && mProgressBar != null) {
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		super.onPostExecute(t);
	}
}
