/*
 * Gives album, collect and song cursors for type code 4 from the shared DataManager queries, each
 * tagged with its own content URI. notifyUpdate announces a change on all three URIs, so every
 * cursor obtained here re-queries whenever notifyUpdate runs.
 */
package com.yunos.xiami.data.dm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.AndroidConnectionSource;

import java.sql.SQLException;

public class ChildrDataManager extends DataManager{

	static final Uri URI_COLLECT = Uri.parse("content://com.yunos.xiami/childr_collect");
	static final Uri URI_ALBUM = Uri.parse("content://com.yunos.xiami/childr_album");
	static final Uri URI_SONG = Uri.parse("content://com.yunos.xiami/childr_song");
	
	/**
	 * Takes the connection source first, the reverse of the DataManager constructor order it
	 * forwards to.
	 */
	public ChildrDataManager(AndroidConnectionSource cs, Context cxt) {
		super(cxt, cs);
	}

	@Override
	void notifyUpdate(){
		ContentResolver cr = getContentResolver();
		cr.notifyChange(URI_COLLECT, null);
		cr.notifyChange(URI_ALBUM, null);
		cr.notifyChange(URI_SONG, null);
	}
	
	public Cursor getAlbums() throws SQLException  {
		Cursor cursor = getAlbumCursor(4);
		cursor.setNotificationUri(getContentResolver(), URI_ALBUM);
		return cursor;
	}
	
	public Cursor getCollects() throws SQLException  {
		Cursor cursor = getCollectCursor(4);
		cursor.setNotificationUri(getContentResolver(), URI_COLLECT);
		return cursor;
	}

	public Cursor getSongs() throws SQLException {
		Cursor cursor = getSongCursor(4);
		cursor.setNotificationUri(getContentResolver(), URI_SONG);
		return cursor;
	}
}
