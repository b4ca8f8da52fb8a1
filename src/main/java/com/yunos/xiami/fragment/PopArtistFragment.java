/*
 * Shows popular artists from the local database in a cursor-backed grid, with each cell showing
 * the artist's cover image and name. The host must be MainActivity, because onAttach builds the
 * PopDataManager from its connection source, and bindView and getCursor both read that manager.
 * getCursor runs the artist query and hands registerTask an image download for every row. It hands
 * over a fresh download each time the cursor reports a content change. Tapping a cell converts
 * that row to an Artist and opens ArtistActivity with the artist's id and name.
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
import com.yunos.xiami.data.dm.PopDataManager;

import java.sql.SQLException;

import st.com.xiami.R;

/**
 * Grid of popular artists, read from the local database through PopDataManager. Tapping a cell
 * opens ArtistActivity (ArtistFragment) for that artist.
 */
public class PopArtistFragment extends GridCursorFragment {
    /**
     * Set in onAttach, so it is null until the fragment is attached.
     */
    PopDataManager pdm;

    @Override
    void onItemClick(Cursor cursor) {
        try {
            // Converts the row the cursor is on now, which is the tapped cell. If reflection
            // fails, the two exceptions are only logged and no activity is started.
            Artist artist = DataManager.fromCursor(Artist.class, cursor);
            Bundle data = new Bundle();
            data.putInt("artist_id", artist.getArtistId());
            data.putString("artist_name", artist.getArtistName());
            // ArtistFragment lives in ArtistActivity, which reads these extras.
            startActivity(new Intent(getActivity(), ArtistActivity.class).putExtras(data));
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    String getTitle() {
        return "流行热门艺人";
    }

    @Override
    public void onAttach(Activity activity) {
        MainActivity main = (MainActivity) activity;
        // The cast throws ClassCastException if this fragment is attached to any activity other
        // than MainActivity.
        pdm = new PopDataManager(main.getConnectionSource(), main);
        super.onAttach(activity);
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            Artist artist = DataManager.fromCursor(Artist.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            // The bitmap comes from the manager; the downloads that fill it are started in
            // getCursor.
            cover.setImageBitmap(pdm.getImage(artist));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(artist.getArtistName());
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    Cursor getCursor(final AdapterView view) throws SQLException {
        final Cursor cursor = pdm.getArtists();
        // Passing cursor.getCount() makes the download span the whole result set. For example, 30
        // artists give one task over 30 rows.
        registerTask(pdm.downloadImageForCursorAdapterView(Artist.class, cursor, cursor.getCount(), view));
        // A Handler made with no arguments binds to the looper of the thread calling getCursor, so
        // onChange runs there. Each change starts another download using the cursor's current row
        // count.
        cursor.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                registerTask(pdm.downloadImageForCursorAdapterView(Artist.class, cursor, cursor.getCount(), view));
                super.onChange(selfChange);
            }

        });
        return cursor;
    }
}
