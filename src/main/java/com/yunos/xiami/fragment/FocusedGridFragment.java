/*
 * Base for grid fragments hosted by an ArtistActivity. onCreateView inflates the grid and asks the
 * subclass for an adapter. With an adapter it sets up focus styling and a click hook; without one
 * it shows a no-content message. mHandler messages show or hide the shared loading dialog.
 * hideLoading and onResume both start a handler poll that focuses the grid once its first child
 * exists and then marks the activity ready. A receiver, live between onResume and onPause, shows a
 * message on a NO_CONTENT broadcast.
 */
package com.yunos.xiami.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.yunos.xiami.activity.ArtistActivity;
import com.yunos.xiami.view.AudioFocusedGridView;
import com.yunos.xiami.view.TvLoadingAlert;

import st.com.xiami.R;

public abstract class FocusedGridFragment extends ContentFragment {
    private static final int ONE_PAGE_AMOUNT_OF_MUSIC = 15;
    private static final String TAG = FocusedGridFragment.class.getSimpleName();
    protected AudioFocusedGridView mGrid;
    protected ListAdapter mAdapter;
    protected TextView noContent;
    protected View selectItem;
    /**
     * The index that makeFocus passes to setSelection; it starts at 0.
     */
    public int position = 0;

    public static final int HIDE_DELAY = 500;
    public static final int SHOW_PROGRESS = 1;
    public static final int HIDE_PROGRESS = 2;
    public static final String NO_CONTENT = "com.xiami.no_content";

    public ArtistActivity main;
    /**
     * SHOW_PROGRESS hides the grid and shows the shared dialog, HIDE_PROGRESS reverses both, and
     * any other code is ignored.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SHOW_PROGRESS:
                Log.v(TAG, "++++++++++++++++++++++++++++++++++++++++show");
                showLoading();
                break;
            case HIDE_PROGRESS:
                Log.v(TAG, "++++++++++++++++++++++++++++++++++++++++hide");
                hideLoading();
                break;
            }
        };
    };
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the NO_CONTENT action has an effect: it sets a fixed message and makes the
            // no-content view visible.
            if (NO_CONTENT.equals(action)) {
                noContent.setText("该艺人没有专辑···");
                noContent.setVisibility(View.VISIBLE);
            }
        }
    };
    // polls until the grid has laid out its first child, then focuses it
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // If the grid has no child yet, the message is sent again after 250 ms, so polling
            // goes on until layout produces child 0. Every hideLoading or onResume call starts a
            // further poll.
            if (mGrid.getChildAt(0) != null) {
                Log.v(TAG, "makeFocussssss");
                makeFocus();
                main.setInitReady(true);
            } else {
                sendEmptyMessageDelayed(0, 250);
            }
            super.handleMessage(msg);
        };
    };

    void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    String getTitle() {
        return null;
    };

    void setTitle(String title) {

    }

    void makeFocus() {
        mGrid.setSelection(position);
        mGrid.requestFocusFromTouch();
        // selectItem takes the grid's first laid-out child, not the child at position.
        selectItem = mGrid.getChildAt(0);
    }

    public void hideLoading() {
        Log.v(TAG, "hideLoading GridFragment");
        mGrid.setVisibility(View.VISIBLE);

        // The dialog is created lazily from main, so onAttach must have run first. Because the
        // field is static, the dialog is then reused by other instances.
        if (mLoading == null) {
            mLoading = new TvLoadingAlert(main);
        }
        mLoading.hideLoading();
        // Making the grid visible again starts the focus poll.
        handler.sendEmptyMessage(0);
    }

    public void showLoading() {
        Log.v(TAG, "showLoading GridFragment");
        mGrid.setVisibility(View.GONE);

        if (mLoading == null) {
            mLoading = new TvLoadingAlert(main);
        }
        mLoading.showLoading();
    }

    @Override
    public void onAttach(Activity activity) {
        main = (ArtistActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.artist_focused_grid, null);
        mGrid = (AudioFocusedGridView) root.findViewById(R.id.gridView);
        noContent = (TextView) root.findViewById(R.id.no_content);
        mAdapter = getAdapter(mGrid);
        // When the subclass returns no adapter, the grid is left empty and the no-content text is
        // shown instead.
        if (mAdapter != null) {
            mGrid.setAdapter(mAdapter);
            mGrid.setFrameRate(4);
            mGrid.setItemScaleValue(1.05f, 1.05f);
            mGrid.setFocusResId(R.drawable.tui_bg_focus);
            mGrid.setFocusShadowResId(R.drawable.tui_grid_focus);
            mGrid.setFocusViewId(R.id.audio_img);
            mGrid.setSelected(true);
            mGrid.setSelection(0);
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    Log.v("test2", "onItemClick");
                    // Clicks are forwarded to onGridItemClick, which does nothing here unless a
                    // subclass overrides it.
                    onGridItemClick(parent, view, position, id);
                }
            });
        } else {
            noContent.setVisibility(View.VISIBLE);
            noContent.setText("您还没有收藏歌曲···");
        }
        setTitle(getTitle());
        return root;
    }

    @Override
    public void onResume() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(NO_CONTENT);
        // The receiver is registered on every resume and unregistered on every pause, so the two
        // calls must stay paired.
        getActivity().registerReceiver(mReceiver, mFilter);
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    public void onPause() {
        // super.onPause also runs ContentFragment's cancellation of registered tasks.
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    abstract ListAdapter getAdapter(AdapterView adapterView);
}
