/*
 * Loading overlay for one Activity. The constructor inflates load_progress and adds it to the
 * activity's content, filling the parent, and the show and hide methods switch its visibility.
 */
package com.yunos.xiami.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import st.com.xiami.R;

public class TvLoadingAlert {
	private LinearLayout mLoading;
	public TvLoadingAlert(Activity activity){
		mLoading = (LinearLayout) ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.load_progress, null);
		
		LinearLayout.LayoutParams lay = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		lay.gravity = Gravity.CENTER;
		// The overlay joins the content as soon as the object is created, before any showLoading
		// call.
		activity.addContentView(mLoading, lay);
	}
	
	public void showLoading(){
		mLoading.setVisibility(View.VISIBLE);
	}
	
	public void showLoading(String msg){
	}
	
	public void hideLoading(){
        if (null != mLoading) {
        	mLoading.setVisibility(View.GONE);
        }
	}
}
