/*
 * Lists opera songs in the grid; a click opens PrePlayActivity with every song in the cursor and
 * the clicked index. onAttach builds the data manager that getCursor, bindView and the download
 * tasks use, and bindView draws each cell's cover and name from a Song built from its row.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.data.dm.OperaDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class OperaSongFragment extends GridCursorFragment {
	OperaDataManager odm;

	@Override
	public void onAttach(Activity activity) {
		MainActivity main = (MainActivity) activity;
		odm = new OperaDataManager(main.getConnectionSource(), main);
		super.onAttach(activity);
	}

	String getTitle() {
		return "热门曲艺歌曲";
	};

	void bindView(View view, Context context, Cursor cursor) {
		try {
			Song song = DataManager.fromCursor(Song.class, cursor);
			ImageView cover = (ImageView) view.findViewById(R.id.cover);
			cover.setImageBitmap(odm.getImage(song));
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(song.getSongName());
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	};

	Cursor getCursor(AdapterView adapterView) throws SQLException {
		final Cursor cursor = odm.getSongs();
		final AdapterView view = adapterView;
		// The first download covers every current row; the observer below restarts it with the
		// updated count whenever the cursor data changes.
		registerTask(odm.downloadImageForCursorAdapterView(Song.class, cursor,
				cursor.getCount(), view));
		cursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				registerTask(odm.downloadImageForCursorAdapterView(Song.class,
						cursor, cursor.getCount(), view));
				super.onChange(selfChange);
			}
		});
		return cursor;
	}

	@Override
	void onItemClick(Cursor cursor) {
		// Saved before the walk below moves the cursor; it becomes the index of the clicked song
		// within the list.
		int pos = cursor.getPosition();
		List<Song> songs = new ArrayList<Song>();
		cursor.moveToFirst();
		// A do-while fits because the cursor is non-empty: GridCursorFragment builds an adapter,
		// and so receives clicks, only for counts above zero. Example: clicking position 3 of 10
		// rows sends 10 songs and index 3. The cursor is left past the last row afterwards.
		do {
			try {
				Song song = DataManager.fromCursor(Song.class, cursor);
				songs.add(song);
			} catch (java.lang.InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		} while (cursor.moveToNext());
		Intent intent = new Intent(getActivity(), PrePlayActivity.class);
		intent.putExtras(PrePlayActivity.makeBundle(songs, pos));
		startActivity(intent);
		super.onItemClick(cursor);
	}
}
