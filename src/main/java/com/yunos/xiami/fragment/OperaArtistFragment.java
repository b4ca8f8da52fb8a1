/*
 * Lists opera artists in the grid and opens ArtistActivity for the clicked one. GridFragment's
 * onCreateView asks getCursor for the artist rows, bindView fills each cell's cover and name from
 * an Artist built from its row, and onItemClick reads the row the cursor was moved to on click.
 * The data manager created in onAttach serves the rows, the cover bitmaps and the download tasks.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.xiami.activity.ArtistActivity;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.Artist;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.data.dm.OperaDataManager;

import java.sql.SQLException;

import st.com.xiami.R;

/**
 * Grid of opera artists from OperaDataManager. A click opens ArtistActivity (ArtistFragment).
 */
public class OperaArtistFragment extends GridCursorFragment {
	OperaDataManager odm;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, used here. odm must exist before
		// onCreateView asks for the cursor.
		MainActivity main = (MainActivity) activity;
		odm = new OperaDataManager(main.getConnectionSource(), main);
		super.onAttach(activity);
	}

	String getTitle() {
		return "热门曲艺艺人";
	};

	void onItemClick(Cursor cursor) {
		try {
			// If the row cannot be converted, the error is printed and no activity starts.
			Artist artist = DataManager.fromCursor(Artist.class, cursor);
			Bundle data = new Bundle();
			// ArtistActivity (ArtistFragment's host) reads the artist under the keys "artist_id"
			// and "artist_name".
			data.putInt("artist_id", artist.getArtistId());
			data.putString("artist_name", artist.getArtistName());
			startActivity(new Intent(getActivity(), ArtistActivity.class).putExtras(data));
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	};

	void bindView(View view, Context context, Cursor cursor) {
		try {
			// A failed conversion leaves this cell showing whatever the inflated or reused view
			// already held.
			Artist artist = DataManager.fromCursor(Artist.class, cursor);
			ImageView cover = (ImageView) view.findViewById(R.id.cover);
			cover.setImageBitmap(odm.getImage(artist));
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(artist.getArtistName());
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	};

	Cursor getCursor(AdapterView adapterView) throws SQLException {
		final Cursor cursor = odm.getArtists();
		final AdapterView view = adapterView;
		// Starts a cover download over all current rows; the observer starts a fresh one with the
		// new row count whenever the cursor reports a change, and each task goes to registerTask.
		registerTask(odm.downloadImageForCursorAdapterView(Artist.class, cursor,
				cursor.getCount(), view));
		cursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				registerTask(odm.downloadImageForCursorAdapterView(Artist.class,
						cursor, cursor.getCount(), view));
				super.onChange(selfChange);
			}
		});
		return cursor;
	}
}
