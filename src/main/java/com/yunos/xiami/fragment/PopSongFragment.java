/*
 * Shows popular songs from the local database in a cursor-backed grid, with each cell showing the
 * song's cover and name. onAttach creates the PopDataManager from the host MainActivity, and
 * bindView and getCursor rely on it. getCursor queries the songs and hands registerTask an image
 * download for all rows, plus a new one on each cursor content change. Tapping a cell turns every
 * row into a Song list and opens PrePlayActivity at the tapped index.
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
import com.yunos.xiami.data.dm.PopDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class PopSongFragment extends GridCursorFragment {
    /**
     * Null until onAttach runs. Casting the host to MainActivity fails for any other activity.
     */
    PopDataManager pdm;
    @Override
    public void onAttach(Activity activity) {
        MainActivity main = (MainActivity) activity;
        pdm = new PopDataManager(main.getConnectionSource(), main);
        super.onAttach(activity);
    }
    @Override
    String getTitle() {
        return "热门流行歌曲";
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // A conversion failure is only logged, which leaves the cell's cover and title
            // unchanged.
            Song song = DataManager.fromCursor(Song.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(pdm.getImage(song));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(song.getSongName());
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

    }

    @Override
    Cursor getCursor(final AdapterView view) throws SQLException {
        final Cursor cursor = pdm.getSongs();
        // The task covers cursor.getCount() rows, which is the whole query result.
        registerTask(pdm.downloadImageForCursorAdapterView(Song.class, cursor, cursor.getCount(), view));
        // onChange runs on the looper of the thread that called getCursor. Each change queues
        // another download over the current row count.
        cursor.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                registerTask(pdm.downloadImageForCursorAdapterView(Song.class, cursor, cursor.getCount(), view));
                super.onChange(selfChange);
            }

        });
        return cursor;
    }
    @Override
    void onItemClick(Cursor cursor) {
        // The position is saved before the walk below moves the cursor. For example, tapping the
        // third cell gives pos 2, so PrePlayActivity gets the full list with starting index 2.
        int pos = cursor.getPosition();
        List<Song> songs = new ArrayList<Song>();
        // A tapped row exists, so the result has at least one row, and the do/while reads row 0
        // before it ever calls moveToNext.
        cursor.moveToFirst();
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
        // By this point the walk has moved the cursor past the last row, so the superclass
        // receives it there, not at pos.
        super.onItemClick(cursor);
    }

}
