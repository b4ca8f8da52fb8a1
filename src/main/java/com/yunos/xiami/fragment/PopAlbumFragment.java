/*
 * Shows popular albums from PopDataManager in the grid and opens PrePlayActivity for the clicked
 * album. onAttach creates pdm before onCreateView asks getCursor for the rows; bindView builds an
 * Album per row for its cover and name, and a content observer on the cursor restarts the cover
 * download each time the data changes.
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
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.data.dm.PopDataManager;

import java.sql.SQLException;

import st.com.xiami.R;

public class PopAlbumFragment extends GridCursorFragment {
	@Override
	String getTitle() {
		return "热门流行专辑";
	}

	PopDataManager pdm;

	@Override
	public void onAttach(Activity activity) {
		// The host must be a MainActivity, which provides pdm's connection source; pdm must exist
		// before onCreateView runs.
		MainActivity main = (MainActivity) activity;
		pdm = new PopDataManager(main.getConnectionSource(), main);
		super.onAttach(activity);
	}

	void bindView(View view, Context context, Cursor cursor) {
		try {
			Album album = DataManager.fromCursor(Album.class, cursor);
			ImageView cover = (ImageView) view.findViewById(R.id.cover);
			cover.setImageBitmap(pdm.getImage(album));
			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(album.getAlbumName());
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}

	};

	Cursor getCursor(AdapterView adapterView) throws SQLException {
		final Cursor cursor = pdm.getAlbums();
		final AdapterView view = adapterView;
		// The first download covers all current rows; the observer below runs a new one with the
		// updated count against the same grid, and each task is handed to registerTask.
		registerTask(pdm.downloadImageForCursorAdapterView(Album.class, cursor,
				cursor.getCount(), view));
		cursor.registerContentObserver(new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				registerTask(pdm.downloadImageForCursorAdapterView(Album.class,
						cursor, cursor.getCount(), view));
				super.onChange(selfChange);
			}
		});
		return cursor;
	}

	@Override
	void onItemClick(Cursor cursor) {
		try {
			// The cursor is already on the clicked row; a failed conversion prints the error and
			// opens nothing.
			Album album = DataManager.fromCursor(Album.class, cursor);
			Intent intent = new Intent(getActivity(), PrePlayActivity.class);
			intent.putExtras(PrePlayActivity.makeBundle(album));
			startActivity(intent);
		} catch (java.lang.InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		super.onItemClick(cursor);
	}
}
