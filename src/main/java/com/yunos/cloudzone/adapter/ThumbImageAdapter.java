/*
 * Picture cells: the video_list_item frame with video_img and video_tv, and 0 for the play-mark
 * id.
 */
package com.yunos.cloudzone.adapter;

import android.content.Context;

import st.com.xiami.R;

/**
 * Picture cells: the thumbnail and the title, in the video cell's frame without its play mark.
 */
public class ThumbImageAdapter extends ThumbAdapter {
	public ThumbImageAdapter(Context context) {
		super(context, R.layout.video_list_item, R.id.video_img, R.id.video_tv, 0);
	}
}
