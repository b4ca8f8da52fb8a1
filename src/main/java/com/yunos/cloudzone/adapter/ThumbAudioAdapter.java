/*
 * Audio cells: audio_list_item, with audio_img, audio_tv and audio_btn as the thumbnail, title and
 * play-mark views.
 */
package com.yunos.cloudzone.adapter;

import android.content.Context;

import st.com.xiami.R;

/**
 * Audio cells: the music placeholder, the title and a play mark for the selected cell.
 */
public class ThumbAudioAdapter extends ThumbAdapter {
	public ThumbAudioAdapter(Context context) {
		super(context, R.layout.audio_list_item, R.id.audio_img, R.id.audio_tv, R.id.audio_btn);
	}
}
