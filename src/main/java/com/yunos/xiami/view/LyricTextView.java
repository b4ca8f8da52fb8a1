/*
 * Shows a song's lyric through the fm.xiami LyricView. It hands over the song's api form and
 * allows an initial vertical scroll.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.xiami.data.Song;

import fm.xiami.widget.LyricView;

/**
 * The player's lyric view: loads a song's lyric and follows the play position (update).
 */
public class LyricTextView extends LyricView {
	public LyricTextView(Context context) {
		super(context);
	}

	public LyricTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void getLyric(Song song) {
		// Goes through toApiSong, which carries the song's lrcFile to the library view.
		setLyric(song.toApiSong());
	}

	/** Scrolls the lyric down to y pixels, where it starts until the song moves it on. */
	public void setScrollOffset(int y) {
		// x stays at 0, so only the vertical position changes.
		scrollTo(0, y);
	}
}
