/*
 * Shows a grid of songs from ChildrDataManager with covers fetched in the background. A click
 * sends the whole song list and the clicked index to PrePlayActivity. onAttach builds cdm, so it
 * must run before getCursor, bindView or onItemClick use it. Image tasks, including those
 * restarted by the content observer, are registered with ContentFragment, which cancels them when
 * the fragment pauses.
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
import com.yunos.xiami.data.dm.ChildrDataManager;
import com.yunos.xiami.data.dm.DataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class ChildrSongFragment extends GridCursorFragment {
    ChildrDataManager cdm;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, or the cast throws ClassCastException.
        MainActivity ma = (MainActivity) activity;
        cdm = new ChildrDataManager(ma.getConnectionSource(), ma);
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "儿歌热门歌曲";
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // A row that cannot be mapped to a Song prints its stack trace and leaves the cell as
            // it was.
            Song song = DataManager.fromCursor(Song.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(cdm.getImage(song));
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
            cursor = cdm.getSongs();
            final Cursor c = cursor;
            final AdapterView v = adapterView;
            // The task covers every row, cursor.getCount() of them, and is registered so that
            // onPause cancels it.
            registerTask(cdm.downloadImageForCursorAdapterView(Song.class, cursor, cursor.getCount(), adapterView));
            // re-download images whenever the cursor content changes
            cursor.registerContentObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    registerTask(cdm.downloadImageForCursorAdapterView(Song.class, c, c.getCount(), v));
                    super.onChange(selfChange);
                }
            });
        }
        return cursor;
    }

    @Override
    void onItemClick(Cursor cursor) {
        // The clicked position is saved first because the loop below rewinds the cursor to row 0
        // and walks it to the end. For example, a click on the third cell of a 10-row grid gives
        // pos 2 and a 10-song list, and PrePlayActivity receives both.
        int pos = cursor.getPosition();
        List<Song> songs = new ArrayList<Song>();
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
        // The cursor reaches super.onItemClick past its last row, not on the clicked row.
        super.onItemClick(cursor);
    }
}
