/*
 * Shows a grid of collects from ChildrDataManager. getCursor loads the rows and starts a cover
 * download, bindView fills each cell with a cover and a title, and a click opens PrePlayActivity
 * for the clicked collect. onAttach creates cdm, so it must run before getCursor, bindView or
 * onItemClick use it. Each image task goes through registerTask, so ContentFragment.onPause
 * cancels it.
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
import com.yunos.xiami.data.Collect;
import com.yunos.xiami.data.dm.ChildrDataManager;
import com.yunos.xiami.data.dm.DataManager;

import java.sql.SQLException;

import st.com.xiami.R;

public class ChildrCollectFragment extends GridCursorFragment {
    ChildrDataManager cdm;

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is attached to any activity other
        // than a MainActivity.
        MainActivity ma = (MainActivity) activity;
        cdm = new ChildrDataManager(ma.getConnectionSource(), ma);
        super.onAttach(activity);
    }

    @Override
    String getTitle() {
        return "儿歌热门精选集";
    }

    @Override
    void bindView(View view, Context context, Cursor cursor) {
        try {
            // If the row cannot be mapped to a Collect, the stack trace is printed and the cell
            // keeps whatever cover and title it already showed.
            Collect collect = DataManager.fromCursor(Collect.class, cursor);
            ImageView cover = (ImageView) view.findViewById(R.id.cover);
            cover.setImageBitmap(cdm.getImage(collect));
            TextView title = (TextView) view.findViewById(R.id.title);
            title.setText(collect.getTitle());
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
            cursor = cdm.getCollects();
            // These are final copies so the anonymous observer below can reach the cursor and the
            // grid.
            final Cursor c = cursor;
            final AdapterView v = adapterView;
            // The download spans all cursor.getCount() rows, and the task is registered so a pause
            // cancels it.
            registerTask(cdm.downloadImageForCursorAdapterView(Collect.class, cursor, cursor.getCount(), adapterView));
            // re-download images whenever the cursor content changes
            cursor.registerContentObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    // Each change starts and registers a new task over the same cursor, sized by
                    // its row count at that moment.
                    registerTask(cdm.downloadImageForCursorAdapterView(Collect.class, c, c.getCount(), v));
                    super.onChange(selfChange);
                }
            });
        }
        return cursor;
    }

    @Override
    void onItemClick(Cursor cursor) {
        try {
            Collect collect = DataManager.fromCursor(Collect.class, cursor);
            Intent intent = new Intent(getActivity(), PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle(collect));
            startActivity(intent);
        } catch (java.lang.InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        // super.onItemClick runs even when the row could not be read and nothing was started.
        super.onItemClick(cursor);
    }

}
