/*
 * Runs MediaStore queries over external audio through the context's ContentResolver, each
 * returning a cursor with the Constants.songProjection columns, which the caller must close.
 */
package com.yunos.xiami.localsong;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class LocalCursorUtils {
    Context ctx;

    String test;

    private final String TAG = "smartTV";

    public LocalCursorUtils(Context context) {
        ctx = context;
    }

    public static final Uri LOCAL_MUSIC_URI = Uri.parse("");

    /**
     * Matches DISPLAY_NAME exactly through a bound argument, with no sort order; String.valueOf
     * turns a null name into the text "null".
     */
    public Cursor getSongWithDisplayName(String songName) {
    	return ctx.getContentResolver().query(
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 
        		Constants.songProjection,
        		MediaStore.Audio.Media.DISPLAY_NAME + "=?", 
        		new String[] { String.valueOf(songName) }, null);
    }

    public Cursor getAllSongsListOrderedBySongTitle() {
        return ctx.getContentResolver().query(
        		MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
        		Constants.songProjection, null, null, Constants.songListTitleSorting);
        
    }
}
