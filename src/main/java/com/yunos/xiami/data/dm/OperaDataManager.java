/*
 * Gives artist, album and song cursors for type code 3 from the shared DataManager queries, each
 * tagged with its own content URI. notifyUpdate announces a change on all three URIs, so every
 * cursor handed out here re-queries after an update.
 */
package com.yunos.xiami.data.dm;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.j256.ormlite.android.AndroidConnectionSource;

import java.sql.SQLException;

public class OperaDataManager extends DataManager{
	static final Uri URI_ARTIST = Uri.parse("content://com.yunos.xiami/opera_artist");
	static final Uri URI_ALBUM = Uri.parse("content://com.yunos.xiami/opera_album");
	static final Uri URI_SONG = Uri.parse("content://com.yunos.xiami/opera_song");
	
	/**
	 * Takes the connection source first, the reverse of the DataManager constructor order it
	 * forwards to.
	 */
	public OperaDataManager(AndroidConnectionSource cs, Context cxt) {
		super(cxt, cs);
	}

	@Override
	void notifyUpdate(){
		ContentResolver cr = getContentResolver();
		cr.notifyChange(URI_ARTIST, null);
		cr.notifyChange(URI_ALBUM, null);
		cr.notifyChange(URI_SONG, null);
	}
	
	public Cursor getArtists() throws SQLException  {
		Cursor cursor = getArtistCursor(3);
		cursor.setNotificationUri(getContentResolver(), URI_ARTIST);
		return cursor;
	}
	
	public Cursor getAlbums() throws SQLException  {
		Cursor cursor = getAlbumCursor(3);
		cursor.setNotificationUri(getContentResolver(), URI_ALBUM);
		return cursor;
	}
	
	public Cursor getSongs() throws SQLException {
		Cursor cursor = getSongCursor(3);
		cursor.setNotificationUri(getContentResolver(), URI_SONG);
		return cursor;
	}
}
