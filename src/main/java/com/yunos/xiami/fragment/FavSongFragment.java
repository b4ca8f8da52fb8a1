/*
 * Shows a grid of songs from FavDataManager with their covers. A click sends the full song list
 * and the clicked index to PrePlayActivity. onAttach keeps the MainActivity in ma and builds fdm,
 * so it must run before getCursor, bindView or onItemClick use them.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.data.dm.FavDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class FavSongFragment extends GridCursorFragment {
    FavDataManager fdm;
    MainActivity ma;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException for any host that is not a MainActivity. This manager
        // takes the activity first and the connection source second.
        ma = (MainActivity) activity;
        fdm = new FavDataManager(ma, ma.getConnectionSource());
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "音乐库";
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // If the row cannot be mapped to a Song, the stack trace is printed and the cell keeps
            // its previous cover and title.
            Song song = DataManager.fromCursor(Song.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(fdm.getImage(song));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(song.getSongName());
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
            cursor = fdm.getSongs();
            // The cover download spans all getCount() rows. Its return value is not registered and
            // no content observer is added, so images are requested once for each getCursor call.
            fdm.downloadImageForCursorAdapterView(Song.class, cursor, cursor.getCount(), adapterView);
        }
        return cursor;
    }

    @Override
    void onItemClick(Cursor cursor) {
        // The position must be read before moveToFirst, because the loop rewinds the cursor and
        // walks to the end. Clicking cell 4 of 6 gives pos 3 and a six-song list.
        int pos = cursor.getPosition();
        List<Song> songs = new ArrayList<Song>();
        cursor.moveToFirst();
        do {
            try {
                Song song = DataManager.fromCursor(Song.class, cursor);
                // Unreadable rows are printed and left out, and the loop carries on.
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
        // At this point the cursor sits past its last row, not on the clicked row.
        super.onItemClick(cursor);
    }

}
