/*
 * Lists album rows from a local cursor in a grid, binds each row's cover bitmap and name, and
 * opens the pre-play screen for the clicked album. The cursor comes from ChildrDataManager, built
 * in onAttach from the host MainActivity's connection source, and cover downloads for the cursor's
 * rows are started as registered tasks when the cursor is built and again each time its content
 * changes.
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
import com.yunos.xiami.data.dm.ChildrDataManager;
import com.yunos.xiami.data.dm.DataManager;

import java.sql.SQLException;

import st.com.xiami.R;

public class ChildrAlbumFragment extends GridCursorFragment {
    ChildrDataManager cdm;

    @Override
    String getTitle() {
        return "儿歌热门专辑";
    }

    @Override
    public void onAttach(Activity activity) {
        MainActivity main = (MainActivity) activity;
        // The host is cast to MainActivity to get its database connection source, so any other
        // host throws ClassCastException.
        cdm = new ChildrDataManager(main.getConnectionSource(), main);
        super.onAttach(activity);
    }

    @Override
    Cursor getCursor(final AdapterView adapterView) throws SQLException {
        final Cursor cursor = cdm.getAlbums();

        // Starts cover downloads for all rows of the cursor, counted by getCount, and registers
        // the task with the base fragment.
        registerTask(cdm.downloadImageForCursorAdapterView(Album.class, cursor, cursor.getCount(), adapterView));
        // reload the cover images whenever the cursor content changes
        cursor.registerContentObserver(new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                registerTask(cdm.downloadImageForCursorAdapterView(Album.class, cursor, cursor.getCount(), adapterView));
                super.onChange(selfChange);
            }
        });
        return cursor;
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        Album album;
        try {
            // Builds an Album from the current cursor row; reflection failures are only logged and
            // leave the cell unchanged.
            album = DataManager.fromCursor(Album.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(cdm.getImage(album));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(album.getAlbumName());
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    void onItemClick(Cursor cursor) {
        Album album;
        try {
            album = DataManager.fromCursor(Album.class, cursor);
            Intent intent = new Intent(getActivity(), PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle(album));
            startActivity(intent);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // The base handler still runs after the screen is launched, and also when building the
        // album failed.
        super.onItemClick(cursor);
    }
}
