/*
 * Video cells: video_list_item, with video_img, video_tv and video_btn as the thumbnail, title and
 * play-mark views.
 */
package com.yunos.cloudzone.adapter;

import android.content.Context;

import st.com.xiami.R;

/**
 * Video cells: the thumbnail, the title and a play mark for the selected cell.
 */
public class ThumbVideoAdapter extends ThumbAdapter {
	public ThumbVideoAdapter(Context context) {
		super(context, R.layout.video_list_item, R.id.video_img, R.id.video_tv, R.id.video_btn);
	}
}
