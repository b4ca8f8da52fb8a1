/*
 * Shows a grid of songs from FolkDataManager with covers downloaded in the background. A click
 * sends the full song list and the clicked index to PrePlayActivity. onAttach builds fdm, so it
 * must run before getCursor, bindView or onItemClick use it. Image tasks, including those
 * restarted by the content observer, are registered with ContentFragment, which cancels them on
 * pause.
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
import com.yunos.xiami.data.dm.FolkDataManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class FolkSongFragment extends GridCursorFragment {
    FolkDataManager fdm;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, or this cast throws ClassCastException.
        MainActivity ma = (MainActivity) activity;
        fdm = new FolkDataManager(ma.getConnectionSource(), ma);
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "热门民歌";
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // A row that cannot be mapped to a Song prints its stack trace and leaves the cell as
            // it was.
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
            final Cursor c = cursor;
            final AdapterView v = adapterView;
            // The download covers all cursor.getCount() rows and is registered so onPause can
            // cancel it.
            registerTask(fdm.downloadImageForCursorAdapterView(Song.class, cursor, cursor.getCount(), adapterView));
            // re-download images whenever the cursor content changes
            cursor.registerContentObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    registerTask(fdm.downloadImageForCursorAdapterView(Song.class, c, c.getCount(), v));
                    super.onChange(selfChange);
                }
            });
        }
        return cursor;
    }

    @Override
    void onItemClick(Cursor cursor) {
        // pos is taken before the loop, because moveToFirst and the loop move the cursor. A click
        // on row 5 of 8 gives pos 4 and an eight-song list, and PrePlayActivity receives both.
        int pos = cursor.getPosition();
        List<Song> songs = new ArrayList<Song>();
        cursor.moveToFirst();
        do {
            try {
                Song song = DataManager.fromCursor(Song.class, cursor);
                // Rows that cannot be read print a stack trace and are left out, while the loop
                // continues.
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
        // super.onItemClick receives the cursor moved past its last row, not left on the clicked
        // row.
        super.onItemClick(cursor);
    }

}
