/*
 * Loads artists from FolkDataManager into a grid. getCursor queries them and starts a cover
 * download that is registered with ContentFragment, and bindView sets each cell's image and name.
 * A content observer restarts the download whenever the cursor changes. onAttach creates fdm and
 * must run before any of these. Unlike the song and album fragments here, onItemClick does not
 * call super.onItemClick.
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
import com.yunos.xiami.data.dm.FolkDataManager;

import java.sql.SQLException;

import st.com.xiami.R;

/**
 * Grid of artists from FolkDataManager. A click opens ArtistActivity (ArtistFragment) for that
 * artist.
 */
public class FolkArtistFragment extends GridCursorFragment {
    FolkDataManager fdm;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException for any host other than a MainActivity.
        MainActivity ma = (MainActivity) activity;
        fdm = new FolkDataManager(ma.getConnectionSource(), ma);
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "民歌热门艺人";
    }

    @Override
    void onItemClick(Cursor cursor) {
        try {
            // The artist is read from whichever row the cursor is on when the click arrives.
            Artist artist = DataManager.fromCursor(Artist.class, cursor);
            // These keys carry the artist id and name to ArtistActivity, which hosts
            // ArtistFragment. If the row cannot be read, nothing opens.
            Bundle args = new Bundle();
            args.putInt("artist_id", artist.getArtistId());
            args.putString("artist_name", artist.getArtistName());
            startActivity(new Intent(getActivity(), ArtistActivity.class).putExtras(args));
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // If the row cannot be mapped to an Artist, the stack trace is printed and the cell
            // keeps its earlier image and name.
            Artist artist = DataManager.fromCursor(Artist.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(fdm.getImage(artist));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(artist.getArtistName());
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    Cursor getCursor(AdapterView adapterView) throws SQLException {
        Cursor cursor;
        {
            cursor = fdm.getArtists();
            // These are final copies so the anonymous observer can reach the cursor and the grid.
            final Cursor c = cursor;
            final AdapterView v = adapterView;
            // The task covers every row, cursor.getCount() of them, and is registered so that a
            // pause cancels it.
            registerTask(fdm.downloadImageForCursorAdapterView(Artist.class, cursor, cursor.getCount(), adapterView));
            // re-download images whenever the cursor content changes
            cursor.registerContentObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // Each change adds one more registered task over the same cursor, sized by its
                    // count at that time.
                    registerTask(fdm.downloadImageForCursorAdapterView(Artist.class, c, c.getCount(), v));
                    super.onChange(selfChange);
                }
            });
        }
        return cursor;
    }

}
