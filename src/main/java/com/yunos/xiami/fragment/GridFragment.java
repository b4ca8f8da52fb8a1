/*
 * Builds a five-column grid screen driven by arrow keys, with its adapter supplied by the
 * subclass's getAdapter. onCreateView inflates the layout and, when an adapter exists, wires
 * layout sizing, D-pad handling, row-by-row scrolling and click forwarding to onGridItemClick; a
 * null adapter shows the no-content text instead. onResume registers a receiver for NO_CONTENT
 * broadcasts and starts handler polling, which focuses the first item once it exists; onPause
 * unregisters the receiver. showLoading and hideLoading swap the grid for a TvLoadingAlert, and
 * mHandler runs them from messages.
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.yunos.cloudzone.view.AudioGridView;
import com.yunos.xiami.view.TvLoadingAlert;

import st.com.xiami.R;

public abstract class GridFragment extends ContentFragment {
    private static final String TAG = GridFragment.class.getSimpleName();

    /**
     * Message codes for mHandler: SHOW_PROGRESS hides the grid behind the loading alert,
     * HIDE_PROGRESS brings it back.
     */
    public static final int SHOW_PROGRESS = 1;
    public static final int HIDE_PROGRESS = 2;
    public static final int HIDE_DELAY = 500;
    protected View selectItem;
    
    /**
     * Items per page, which is three rows of five columns; the selection listener uses it to
     * decide when to scroll, and the key listener to tell when the view is near the end.
     */
    private static final int ONE_PAGE_AMOUNT_OF_MUSIC = 15;

    /**
     * Set in onAttach; the loading alert is created with it, so showLoading and hideLoading rely
     * on onAttach having run first.
     */
    public Activity main;

    public Handler mHandler = new Handler() {

        @Override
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
        }
    };
    /**
     * Called from handler only once child 0 exists, so selectItem is not null right after this.
     */
    void makeFocus(){
    	mGrid.setSelection(0);
		mGrid.requestFocusFromTouch();
		selectItem  = mGrid.getChildAt(0);
    }
    public static final String NO_CONTENT = "com.xiami.no_content";
    protected TextView noContent;

    /**
     * Registered in onResume and unregistered in onPause, so the no-content text can only be
     * switched on while the fragment is resumed; its text replaces whatever onCreateView set.
     */
    BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (NO_CONTENT.equals(action)) {
                noContent.setText("该艺人没有专辑···");
                noContent.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * After the alert is hidden, the message to handler returns focus to the first item as soon as
     * the grid has a child again.
     */
    public void hideLoading() {
        Log.v(TAG, "hideLoading GridFragment");
        mGrid.setVisibility(View.VISIBLE);
        if (mLoading == null) {
            mLoading = new TvLoadingAlert(main);
        }
        mLoading.hideLoading();
        handler.sendEmptyMessage(0);
    }

    /**
     * GONE rather than INVISIBLE, so the grid takes no space while loading.
     */
    public void showLoading() {
        Log.v(TAG, "showLoading GridFragment");
        mGrid.setVisibility(View.GONE);
        if (mLoading == null) {
            mLoading = new TvLoadingAlert(main);
        }
        mLoading.showLoading();
    }

    protected ListAdapter mAdapter;
    protected AudioGridView mGrid;

    @Override
    public void onAttach(Activity activity) {
        // main is later passed to TvLoadingAlert.
        main = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.artist_grid, null);
        mGrid = (AudioGridView) v.findViewById(R.id.gridView);
        noContent = (TextView) v.findViewById(R.id.no_content);
        // A null adapter means there is nothing to show: none of the grid setup below runs and
        // only noContent appears.
        mAdapter = getAdapter(mGrid);
        if (mAdapter != null) {
            mGrid.setAdapter(mAdapter);
            mGrid.setClipToPadding(false);
            mGrid.setSelected(true);
            mGrid.setSelection(0);
            mGrid.setSelector(android.R.color.transparent);
            mGrid.setMySelector(R.drawable.tui_bg_focus);
            mGrid.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {

                        @Override
                        public void onGlobalLayout() {
                            // size the items and center the five columns once the grid is laid out
                            final DisplayMetrics dm = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                            mGrid.getNumColumns();
                            int paddingBottom = getResources().getDimensionPixelSize(R.dimen.tui_margin_3);
                            int gridWidth = dm.widthPixels;
                            int gridItemWidth = getResources().getDimensionPixelSize(
                                    R.dimen.audio_gridview_width);
                            int gridItemHeight = getResources().getDimensionPixelSize(
                                    R.dimen.audio_gridview_height);
                            gridItemHeight += getResources().getDimensionPixelSize(R.dimen.tui_text_size_2);
                            gridItemHeight += getResources().getDimensionPixelSize(R.dimen.tui_margin_2);
                            int padding = getResources().getDimensionPixelSize(R.dimen.tui_margin_4);
                            int numColumns = 5;
                            // Ratios passed to setMyScaleValues are the item size plus its gap,
                            // divided by the item size. Example: item width 200 and gap 20 give x
                            // = 220 / 200 = 1.1.
                            float x = 1.0f * (gridItemWidth + padding) / gridItemWidth;
                            float y = 1.0f
                                    * (gridItemHeight + paddingBottom)
                                    / gridItemHeight;
                            try {
                            	mGrid.setMyScaleValues(x, y);
							} catch (Exception e) {
								e.printStackTrace();
							}
                            
                            // The width left after five items and four gaps is split into equal
                            // left and right padding. Example: a 1920 px screen with 200 px items
                            // and 20 px gaps leaves 1920 - 80 - 1000 = 840, so 420 on each side; a
                            // zero or negative remainder keeps the existing padding.
                            if (numColumns > 0) {
                                padding = (gridWidth - padding * (numColumns - 1)
                                        - numColumns
                                * gridItemWidth);
                                if (padding > 0) {
                                    padding /= 2;
                                    mGrid.setPadding(padding,
                                            mGrid.getPaddingTop(),
                                            padding,
                                            mGrid.getPaddingBottom());
                                }
                                // numColumns is fixed at 5, so the listener removes itself on the
                                // first layout and later layouts keep this padding.
                                mGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
            mGrid.setOnKeyListener(new View.OnKeyListener() {

                boolean mTryLoad;

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only arrow keys are examined, and the listener returns false for every key,
                    // so the grid's own navigation still runs after these adjustments.
                    if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT
                            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                            || keyCode == KeyEvent.KEYCODE_DPAD_UP
                            || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                        Log.v("test2", "1keyCode is " + keyCode);
                        if (event.getAction() == KeyEvent.ACTION_DOWN) {
                            int count = mGrid.getCount();
                            int position = mGrid.getSelectedItemPosition();
                            int colums = mGrid.getNumColumns();
                            switch (keyCode) {
                                case KeyEvent.KEYCODE_DPAD_LEFT:
                                    // At the left edge of a row, jump to the last item of the
                                    // previous row; with 5 columns, position 10 moves to 9, while
                                    // position 0 has no previous item and stays.
                                    if (position % colums == 0 && position - 1 >= 0) {
                                        mGrid.setSelection(position - 1);
                                    }
                                    break;
                                case KeyEvent.KEYCODE_DPAD_RIGHT:
                                    // At the right edge, continue to the first item of the next
                                    // row if one exists; 9 moves to 10 only when count is above
                                    // 10.
                                    if (position % colums == colums - 1 && position + 1 < count) {// 最右边
                                        mGrid.setSelection(position + 1);
                                    }
                                    break;
                            }
                            int firstVisiblePosition = mGrid.getFirstVisiblePosition();
                            // True once the first visible item is within a page of the end; with
                            // 40 items that means a first visible position of 24 or more.
                            mTryLoad = (count > 0) && (firstVisiblePosition >= count - 1 - ONE_PAGE_AMOUNT_OF_MUSIC);
                        }

                    } else {
                        Log.v("test2", "keyCode is " + keyCode);
                    }
                    return false;
                }
            });
            mGrid.setOnScrollListener(new AbsListView.OnScrollListener() {

                boolean mLastItemVisible;

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                        int visibleItemCount, int totalItemCount) {
                    // Set when the visible range reaches the last or second-to-last item.
                    mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
                }
            });
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.v("test2", "onItemClick");
                    onGridItemClick(parent, view, position, id);
                }
            });
            // selectedIndex holds the previous selection so a move down can be told from a move
            // up.
            mGrid.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                int selectedIndex = 0;

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    selectItem = view;
                     parent.computeScroll();
                    // A change of exactly 5 is one row step in five columns. Moving down into the
                    // first row of a 15-item page scrolls two rows ahead in 500 ms; for example 12
                    // to 17, since 17 % 15 = 2.
                    if(Math.abs(position - selectedIndex) == 5 ) {
                        if(position > selectedIndex && position % ONE_PAGE_AMOUNT_OF_MUSIC < 5) {
                            // moved down into the first row of a page: scroll two rows
                            int offset = view.getHeight() * 2;
                            ((GridView) parent).smoothScrollBy(offset, 500);
                        } else if(position < selectedIndex && position % ONE_PAGE_AMOUNT_OF_MUSIC > 9) {
                            // moved up into the last row of a page: scroll back, fewer rows on a partial last page
                            int bot = 2;
                            int remain = parent.getCount() % ONE_PAGE_AMOUNT_OF_MUSIC;
                            // The distance is shortened only when leaving the partial last page,
                            // to the row the selection was on plus one. Example: 22 items give
                            // remain 7 and a last page starting at 15; going up from 18 to 13
                            // gives bot = 3 / 5 + 1 = 1. When the count is a multiple of 15,
                            // remain is 0 and bot stays 2.
                            if(selectedIndex >= parent.getCount() - remain) {
                                bot = selectedIndex % ONE_PAGE_AMOUNT_OF_MUSIC / 5 + 1;
                            }
                            int offset = view.getHeight() * bot;
                            ((GridView) parent).smoothScrollBy(-offset, 500);
                            
                        }
                    }
                    selectedIndex = position;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        } else {
            // Shown because getAdapter gave null; a NO_CONTENT broadcast may later replace this
            // text.
            noContent.setVisibility(View.VISIBLE);
            noContent.setText("您还没有收藏歌曲···");
        }

        // setTitle does nothing here, so a title from getTitle takes effect only where setTitle is
        // overridden.
        setTitle(getTitle());
        return v;
    }

    /**
     * Called once per onCreateView; return null to show the no-content text instead of the grid.
     */
    abstract ListAdapter getAdapter(AdapterView adapterView);

    String getTitle() {
        return null;
    }

    void setTitle(String title) {

    }

    /**
     * Default ignores clicks.
     */
    void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onResume() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(NO_CONTENT);

        getActivity().registerReceiver(mReceiver, mFilter); // 注册
        // Starts focus polling so the first item is focused again after the grid lays out on
        // return.
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(mReceiver);
        super.onPause();
    }

    /**
     * Polls every 250 ms until the grid has a child, then calls makeFocus; the message code is
     * ignored, and retries continue for as long as the grid has no child, including when no
     * adapter was set.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (mGrid.getChildAt(0) != null) {
            	Log.v("zyj", "makeFocussssss");
                makeFocus();
            } else {
                sendEmptyMessageDelayed(0, 250);
            }
            super.handleMessage(msg);
        }

    };

}
