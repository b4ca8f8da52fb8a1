/*
 * Holds the column list and sort order that the MediaStore audio queries in LocalCursorUtils pass
 * to the content resolver.
 */
package com.yunos.xiami.localsong;

import android.provider.MediaStore;

public class Constants {
	/**
	 * Columns each query returns; LocalAdapter looks up TITLE, _ID, ALBUM_ID, ARTIST, DATA and
	 * DISPLAY_NAME by name, so removing one makes getColumnIndexOrThrow throw.
	 */
	final static String[] songProjection = {
		     MediaStore.Audio.Media._ID,
		     MediaStore.Audio.Media.ALBUM,	
		     MediaStore.Audio.Media.ALBUM_ID,
		     MediaStore.Audio.Media.ALBUM_KEY,	
		     MediaStore.Audio.Media.ARTIST,
		     MediaStore.Audio.Media.ARTIST_ID,
		     MediaStore.Audio.Media.TITLE,
		     MediaStore.Audio.Media.TITLE_KEY,
		     MediaStore.Audio.Media.DATA,	
		     MediaStore.Audio.Media.DISPLAY_NAME,
		     MediaStore.Audio.Media.DURATION,	
		     MediaStore.Audio.Media.IS_MUSIC,	
		     MediaStore.Audio.Media.TRACK,
		     MediaStore.Audio.Media.SIZE
		     };
	final static String songListTitleSorting = MediaStore.Audio.Media.TITLE_KEY + " ASC";
    public static final String SEC_NAME = "sec_name";
}
