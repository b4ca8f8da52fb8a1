/*
 * Turns rows of a MediaStore audio cursor into Song objects and list rows. newView inflates one
 * row layout, bindView fills its two text fields via getSong for the cursor's current row, and
 * getSongs walks the adapter's whole cursor to build a list. All of them read columns by name, so
 * the cursor must come from a query whose projection includes those columns, as
 * Constants.songProjection does.
 */
package com.yunos.xiami.localsong;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.yunos.xiami.data.Song;

import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class LocalAdapter extends CursorAdapter {
	
	public LocalAdapter(Context context, Cursor c) {
        super(context, c); 
    }
	
	/**
	 * Reads only the row the cursor is on and does not move it. The song name comes from
	 * DISPLAY_NAME rather than TITLE, and no file path is set, unlike in getSongs.
	 */
	public static Song getSong(Cursor cursor) {
        // Fails early if the cursor has no title column
        cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.TITLE);
        int colIdxArtist = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.ARTIST);
        int colIdxId = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media._ID);
        int colIdxAlbumId = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.ALBUM_ID);
        int colIdxName = cursor.getColumnIndexOrThrow(
                        MediaStore.Audio.Media.DISPLAY_NAME);
        Song song = new Song();
        song.setLocal(true);
        song.setSongName(cursor.getString(colIdxName));
        song.setArtistName(cursor.getString(colIdxArtist));
        song.setSongId(cursor.getInt(colIdxId));
        song.setAlbumId(cursor.getInt(colIdxAlbumId));
        return song;

    }
	
	/**
	 * Returns null when no cursor is set. Otherwise it rewinds to the first row and builds one
	 * Song per row, giving an empty list for an empty cursor. It moves the adapter's own cursor
	 * and leaves it past the last row.
	 */
	public List<Song> getSongs() {
		Cursor cursor = getCursor();
		if (null == cursor) {
			return null;
		}
        cursor.moveToFirst();
        int num = cursor.getCount();
        List<Song> list = new ArrayList<Song>();
        // Fails early if the cursor has no title column
        cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.TITLE);
        int colIdxArtist = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.ARTIST);
        int colIdxId = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media._ID);
        int colIdxAlbumId = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.ALBUM_ID);
        int colIdxFile = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.DATA);
        int colIdxName = cursor.getColumnIndexOrThrow(
                MediaStore.Audio.Media.DISPLAY_NAME);
        // Counts rows instead of checking moveToNext's result; with 3 rows it reads rows 0, 1 and
        // 2, then moves once past the end.
        for (int i = 0; i < num; i++) {
            Song song = new Song();
            song.setLocal(true);
            song.setFile(cursor.getString(colIdxFile));
            song.setSongName(cursor.getString(colIdxName));
            song.setArtistName(cursor.getString(colIdxArtist));
            song.setSongId(cursor.getInt(colIdxId));
            song.setAlbumId(cursor.getInt(colIdxAlbumId));
            
            list.add(song);
            
            cursor.moveToNext();
        }
        return list;
	}

	@Override
    public void bindView(View view, Context context, Cursor cursor) {
        // 获取相关数据
		Song song = getSong(cursor);
		TextView songNameTxtView = (TextView) view.findViewById(R.id.song_name);
        TextView artistNameTxtView = (TextView) view.findViewById(R.id.artist_name);
        songNameTxtView.setText(song.getSongName());
        artistNameTxtView.setText(song.getArtistName());
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = 
        		(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // No parent is passed, so the layout parameters on the item's root view are not applied.
        View view = inflater.inflate(R.layout.local_list_item, null);
        return view;
    }

}
