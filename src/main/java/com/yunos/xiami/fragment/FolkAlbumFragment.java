/*
 * Shows a grid of albums from FolkDataManager. getCursor queries them and starts a registered
 * cover download, bindView puts each album's cover and name into its cell, and a click opens
 * PrePlayActivity with that album. onAttach creates fdm, so it has to run before any of these. A
 * content observer restarts the download whenever the cursor reports a change.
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
import com.yunos.xiami.data.dm.FolkDataManager;

import java.sql.SQLException;

import st.com.xiami.R;

public class FolkAlbumFragment extends GridCursorFragment {
    FolkDataManager fdm;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the host is not a MainActivity.
        MainActivity ma = (MainActivity) activity;
        fdm = new FolkDataManager(ma.getConnectionSource(), ma);
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "热门民歌专辑";
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // A row that cannot be mapped to an Album prints its stack trace and leaves the cell
            // unchanged.
            Album album = DataManager.fromCursor(Album.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(fdm.getImage(album));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(album.getAlbumName());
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
            cursor = fdm.getAlbums();
            // These are final copies so the observer's callback can use them.
            final Cursor c = cursor;
            final AdapterView v = adapterView;
            // The download spans all cursor.getCount() rows, and registering it lets
            // ContentFragment.onPause cancel it.
            registerTask(fdm.downloadImageForCursorAdapterView(Album.class, cursor, cursor.getCount(), adapterView));
            // re-download images whenever the cursor content changes
            cursor.registerContentObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // Each change registers one more task, sized by the cursor's row count at that
                    // moment.
                    registerTask(fdm.downloadImageForCursorAdapterView(Album.class, c, c.getCount(), v));
                    super.onChange(selfChange);
                }
            });
        }
        return cursor;
    }

    @Override
    void onItemClick(Cursor cursor) {
        try {
            // The album comes from the row the cursor is on when the click arrives.
            Album album = DataManager.fromCursor(Album.class, cursor);
            Intent intent = new Intent(getActivity(), PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle(album));
            startActivity(intent);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // super.onItemClick is called even if reading the row failed and no activity was started.
        super.onItemClick(cursor);
    }
}
