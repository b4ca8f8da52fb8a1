/*
 * Adds only a song cursor to DataManager. It does not override notifyUpdate, so nothing in this
 * class itself announces changes on URI_FAVSONG.
 */
package com.yunos.xiami.data.dm;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.AndroidConnectionSource;

import java.sql.SQLException;

public class FavDataManager extends DataManager{

	static final Uri URI_FAVSONG = Uri.parse("content://com.yunos.xiami/fav_song");
	
	public FavDataManager(Context ctx, AndroidConnectionSource cs) {
		super(ctx, cs);
	}

	/**
	 * Returns type 5 songs. The cursor is told of changes announced on URI_FAVSONG.
	 */
	public Cursor getSongs() throws SQLException {
		Cursor cursor = getSongCursor(5);
		cursor.setNotificationUri(getContentResolver(), URI_FAVSONG);
		return cursor;
	}
	
}
