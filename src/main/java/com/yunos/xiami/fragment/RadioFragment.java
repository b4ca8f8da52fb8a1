/*
 * Shows four rows of radio stations as cover-flow carousels, filled from a single "Radios.info"
 * API call. onCreateView builds the rows with empty adapters and calls loadData, which checks the
 * network and an isLoading flag before starting GetRadiosTask. The task parses the response into a
 * list of station groups, then either fills one adapter per row or shows a no-data or server-error
 * tip. showLoading and hideLoading switch between the scroll view, the tips and a loading alert,
 * and both do nothing until setContainerViewId has set mTag. Tab callbacks add, show or hide the
 * fragment and cancel a running task, and network callbacks reload or cancel. A click maps the
 * carousel position back to a list index and opens playback for that radio.
 */
package com.yunos.xiami.fragment;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.network.NetConnectionType;
import com.yunos.tv.network.NetworkManager;
import com.yunos.xiami.Util;
import com.yunos.xiami.activity.ArtistActivity;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PlayActivity;
import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.Artist;
import com.yunos.xiami.data.Radio;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.data.dm.FileCacheStore;
import com.yunos.xiami.util.image.MakeImageUtil;
import com.yunos.xiami.view.MyScrollView;
import com.yunos.xiami.view.TvLoadingAlert;
import com.yunos.xiami.view.XiamiCoverFlow;
import com.yunos.xiami.view.XiamiCoverFlowAdapter;

import fm.xiami.api.ApiResponse;
import fm.xiami.asynctasks.ApiGetTask;
import fm.xiami.exception.ExteralStorageException;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import st.com.xiami.R;

public class RadioFragment extends Fragment implements ActionBar.TabListener, NetworkManager.INetworkListener {
    /**
     * Row headings; index i labels title_(i+1) and the row that onPostExecute fills from
     * dataList.get(i).
     */
    public static final String[] titles = new String[] { "星座", "年代", "风格", "心情" };
    View selectItem;
    View leaveItem;
    XiamiCoverFlow snap1;
    XiamiCoverFlow snap2;
    XiamiCoverFlow snap3;
    XiamiCoverFlow snap4;
    ImageView playView1;
    ImageView playView2;
    ImageView playView3;
    ImageView playView4;
    Thread t;
    MainActivity main;
    public XiamiCoverFlowAdapter adapter1;
    public XiamiCoverFlowAdapter adapter2;
    public XiamiCoverFlowAdapter adapter3;
    public XiamiCoverFlowAdapter adapter4;
    String[] mLangId = new String[] { "all", "huayu", "oumei", "ri", "han" };
    /**
     * The log tag is IndexFragment's simple name, so this fragment's log lines appear under that
     * tag.
     */
    private static final String TAG = IndexFragment.class.getSimpleName();
    MakeImageUtil mImageUtil;
    PlayerApplication mApp;
    XiamiOAuth mApi;
    DataManager dm;
    private static final int ITEM_COUNT_LIMIT = 30;
    /**
     * Set under mSyncForLoading in loadData and cleared when a task finishes or is cancelled;
     * while true, loadData starts no second task and HIDE_PROGRESS keeps the loading view.
     */
    private boolean isLoading = false;
    private boolean mArtistLoading = false;
    private boolean mAlbumLoading = false;
    private boolean mSongLoading = false;
    /**
     * Set when a load yields no groups and cleared by the next loadData; while true, HIDE_PROGRESS
     * leaves the tip or spinner on screen.
     */
    private boolean mLoadingFail = false;
    /**
     * Makes repeated RELOAD_DATA messages show the loading view only once until reload() clears
     * it.
     */
    private boolean isReloading = false;
    private TvLoadingAlert mLoading;
    protected LinearLayout mServerExceptionTipper;
    protected int containerViewId;
    protected DataManager.SECTION mTag;
    protected TextView mNoneLoadedTipper;
    protected MyScrollView mScrollView;
    /**
     * loadData returns early while this is false.
     */
    private volatile boolean mHasNext = true;
    private GetRadiosTask getRadioTask;
    /**
     * Lock that makes the isLoading check-and-set in loadData atomic, so two callers cannot both
     * start a task.
     */
    private Object mSyncForLoading = new Object();
    /**
     * Each message checks whether snap1 has a first child view yet and, if not, reposts itself
     * after 250 ms, so it polls until the carousel is laid out; it does nothing else.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (snap1.getChildAt(0) == null) {
                handler.sendEmptyMessageDelayed(0, 250);
            }
            super.handleMessage(msg);
        }
    };

    public static enum INDEX {
        FOLK, OPERA, CHILD
    }

    public enum LoadingExceptionType {
        OK, INITLOADING, NODATALOADED, SERVER_EXCEPTION
    }

    interface ViewBinder {
        void bindView(View view, Context context, Cursor cursor);

        Object getItem(Cursor cursor);
    }

    /**
     * Message codes understood by mHandler; SHOW_PROGRESS, HIDE_PROGRESS and RELOAD_DATA have
     * cases there.
     */
    public static final int SHOW_PROGRESS = 1;
    public static final int HIDE_PROGRESS = 2;
    public static final int RESET_ADAPTER = 3;
    public static final int RELOAD_DATA = 4;
    /**
     * RELOAD_DATA and SHOW_PROGRESS only show the spinner, RELOAD_DATA once per isReloading cycle;
     * HIDE_PROGRESS hides the loading UI only when the last load did not fail and no load is
     * running.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage" + msg.what);
            switch (msg.what) {
            case RELOAD_DATA:
                Log.v(TAG, "reload data");
                if (!isReloading) {
                    isReloading = true;
                    showLoading(LoadingExceptionType.INITLOADING);
                }
                break;
            case SHOW_PROGRESS:
                showLoading(LoadingExceptionType.INITLOADING);
                break;
            case HIDE_PROGRESS:
                if (!mLoadingFail) {
                    if (!isLoading) {
                        hideLoading();
                    } else {
                        Log.v(TAG, "still loading");

                    }
                } else {
                    Log.v(TAG, "loading is failed");
                }
                break;
            }
        }
    };

    /**
     * params is ignored. The caller must still call setContainerViewId, because onTabSelected and
     * the offline branch of loadData call mTag.toString().
     */
    public static RadioFragment newInstance(Bundle params) {
        return new RadioFragment();
    }

    /**
     * No change while mTag is null. Otherwise it shows the list and hides the alert and both tips,
     * creating the alert on first use.
     */
    public void hideLoading() {
        Log.v(TAG, "hideLoading:" + mTag);
        if (null != mTag) {
            mScrollView.setVisibility(View.VISIBLE);
            if (null == mLoading) {
                mLoading = new TvLoadingAlert(main);
            }
            mLoading.hideLoading();
            mNoneLoadedTipper.setVisibility(View.GONE);
            mServerExceptionTipper.setVisibility(View.GONE);
        }
    }

    /**
     * Hides everything first, then shows exactly one thing: the spinner for INITLOADING, the
     * no-data tip, or the server tip with focus on its retry button; OK leaves the list hidden as
     * well.
     */
    public void showLoading(LoadingExceptionType epType) {
        Log.v(TAG, "showLoading:" + mTag + epType);
        if (null != mTag) {
            mScrollView.setVisibility(View.GONE);
            mNoneLoadedTipper.setVisibility(View.GONE);
            mServerExceptionTipper.setVisibility(View.GONE);
            if (null == mLoading) {
                mLoading = new TvLoadingAlert(main);
            }
            mLoading.hideLoading();
            if (epType == LoadingExceptionType.INITLOADING) {
                mLoading.showLoading();
            } else if (epType == LoadingExceptionType.NODATALOADED) {
                mNoneLoadedTipper.setVisibility(View.VISIBLE);
            } else if (epType == LoadingExceptionType.SERVER_EXCEPTION) {
                mServerExceptionTipper.setVisibility(View.VISIBLE);
                mServerExceptionTipper.findViewById(R.id.retry).requestFocus();
            }
        }
    }

    /**
     * Replaces all four adapters with new empty ones, so loaded stations are dropped; the rows
     * stay empty until data is set again.
     */
    public void reload() {
        Log.v(TAG, "reload adapter");
        adapter1 = getAdapter1();
        snap1.setAdapter(adapter1);
        adapter2 = getAdapter2();
        snap2.setAdapter(adapter2);
        adapter3 = getAdapter3();
        snap3.setAdapter(adapter3);
        adapter4 = getAdapter4();
        snap4.setAdapter(adapter4);
        snap1.invalidate();
        snap2.invalidate();
        snap3.invalidate();
        snap4.invalidate();
        // mapToSource treats Integer.MAX_VALUE / 2 as list index 0, so this selection points each
        // row at its first item.
        snap1.setSelection(Integer.MAX_VALUE / 2);
        snap2.setSelection(Integer.MAX_VALUE / 2);
        snap3.setSelection(Integer.MAX_VALUE / 2);
        snap4.setSelection(Integer.MAX_VALUE / 2);
        // Clearing isReloading after the rows are reset lets the next RELOAD_DATA show the spinner
        // again.
        hideLoading();
        isReloading = false;

    }

    /**
     * When offline, it broadcasts NET_BROKEN with the section name and stops. Otherwise it stops
     * if mHasNext is false or a load is running. The task uses the API client that onCreate
     * stored.
     */
    public void loadData() {
        if (!Util.CheckNetwork(main, true)) {
            Log.v(TAG, "net is broken");
            Intent intent = new Intent(MainActivity.NET_BROKEN);
            intent.putExtra("sec_name", mTag.toString());
            main.sendBroadcast(intent);
            return;
        } else if (!mHasNext) {
            Log.v(TAG, "loadData -- !mHasNext return");
            return;
        }

        synchronized (mSyncForLoading) {
            if (isLoading) {
                Log.v(TAG, "loadData -- mIsLoading return");
                return;
            }
            isLoading = true;
            // A new attempt clears the previous failure, so HIDE_PROGRESS can hide the loading UI
            // again after a success.
            mLoadingFail = false;
        }
        // Radios.info is called with no extra parameters.
        getRadioTask = new GetRadiosTask(getApi(), null);
        getRadioTask.execute();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setContainerViewId(int containerViewId, DataManager.SECTION tag) {
        this.containerViewId = containerViewId;
        mTag = tag;
    }

    /**
     * The activity must be a MainActivity or the cast throws. onAttach runs before onCreate, so
     * main is set when onCreate reads it.
     */
    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach Index!" + mTag);
        main = (MainActivity) activity;
        this.main.setSection(mTag);
        mApp = (PlayerApplication) main.getApplication();
        mImageUtil = mApp.getImageutil();
        dm = new DataManager(activity, this.main.getConnectionSource());

        super.onAttach(activity);
    }

    private String getTitle() {
        return getString(R.string.sct_pop);
    }

    MakeImageUtil getImageUtil() {
        return mImageUtil;
    }

    /**
     * Returns the OAuth client held by the PlayerApplication behind the given context.
     */
    public XiamiOAuth getApi(Context c) {
        PlayerApplication app = (PlayerApplication) c.getApplicationContext();
        return app.getOAuth();
    }

    public XiamiOAuth getApi() {
        return mApi;
    }

    /**
     * An empty cursor cancels any queued RELOAD_DATA and queues a new one after 200 ms, so only
     * one stays pending. Otherwise % binds before -, e.g. count 5: (Integer.MAX_VALUE / 2) % 5 =
     * 3, and proxyIndex 1073741825 gives (1073741825 - 3 + 5) % 5 = 2.
     */
    public int mapToSource(int proxyIndex, Cursor cursor) {
        if (cursor != null) {
            if (0 == cursor.getCount()) {
                Log.w(TAG, "getCursor().getCount() is 0!!!!");
                mHandler.removeMessages(RELOAD_DATA);
                mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD_DATA), 200);
                return 0;
            }
            return (proxyIndex - (Integer.MAX_VALUE / 2) % cursor.getCount() + cursor.getCount()) % cursor.getCount();
        }
        return 0;
    }

    /**
     * Registration with NetworkManager here is undone in onDestroy.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mApi = getApi(main);
        isLoading = false;
        mLoadingFail = false;
        NetworkManager.instance().registerStateChangedListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        NetworkManager.instance().unregisterStateChangedListener(this);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView" + mTag);
        // Layout with title_1..4, snap_1..4, audio_btn_1..4, musiclist, noneLoadedTipper and
        // serverExceptionTipper, all looked up below.
        View view = inflater.inflate(R.layout.content_coverflow_radio, null);
        TextView title1 = (TextView) view.findViewById(R.id.title_1);
        TextView title2 = (TextView) view.findViewById(R.id.title_2);
        TextView title3 = (TextView) view.findViewById(R.id.title_3);
        TextView title4 = (TextView) view.findViewById(R.id.title_4);
        title1.setText(titles[0]);
        title2.setText(titles[1]);
        title3.setText(titles[2]);
        title4.setText(titles[3]);

        mScrollView = (MyScrollView) view.findViewById(R.id.musiclist);
        mNoneLoadedTipper = (TextView) view.findViewById(R.id.noneLoadedTipper);

        mServerExceptionTipper = (LinearLayout) view.findViewById(R.id.serverExceptionTipper);
        // Retry runs the same guarded loadData, so pressing it while a load is running does
        // nothing.
        Button btn = (Button) mServerExceptionTipper.findViewById(R.id.retry);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadData();
            }
        });

        snap1 = (XiamiCoverFlow) view.findViewById(R.id.snap_1);
        playView1 = (ImageView) view.findViewById(R.id.audio_btn_1);
        adapter1 = getAdapter1();
        snap1.setSpacing(50);
        snap1.setAdapter(adapter1); // 绑定适配器
        // Focus listeners ignore hasFocus and run on both gain and loss; each shows its own row's
        // play icon and hides only the icons of the rows next to it.
        snap1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView1.setVisibility(View.VISIBLE);
                playView2.setVisibility(View.GONE);
            }
        });

        snap2 = (XiamiCoverFlow) view.findViewById(R.id.snap_2);
        playView2 = (ImageView) view.findViewById(R.id.audio_btn_2);
        adapter2 = getAdapter2();
        snap2.setSpacing(50);
        snap2.setAdapter(adapter2); // 绑定适配器
        snap2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView1.setVisibility(View.GONE);
                playView2.setVisibility(View.VISIBLE);
                playView3.setVisibility(View.GONE);
            }
        });
        snap3 = (XiamiCoverFlow) view.findViewById(R.id.snap_3);
        playView3 = (ImageView) view.findViewById(R.id.audio_btn_3);
        adapter3 = getAdapter3();
        snap3.setSpacing(50);
        snap3.setAdapter(adapter3); // 绑定适配器
        snap3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView2.setVisibility(View.GONE);
                playView3.setVisibility(View.VISIBLE);
                playView4.setVisibility(View.GONE);
            }
        });

        snap4 = (XiamiCoverFlow) view.findViewById(R.id.snap_4);
        playView4 = (ImageView) view.findViewById(R.id.audio_btn_4);
        adapter4 = getAdapter4();
        snap4.setSpacing(50);
        snap4.setAdapter(adapter4); // 绑定适配器
        snap4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView3.setVisibility(View.GONE);
                playView4.setVisibility(View.VISIBLE);
            }
        });
        // position is the carousel position, not the list index; onSnapItemClick maps it back with
        // mapToSource.
        snap1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
                onSnapItemClick(adapter.getDataList(), position);
            }
        });

        snap2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
                onSnapItemClick(adapter.getDataList(), position);
            }
        });

        snap3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
                onSnapItemClick(adapter.getDataList(), position);
            }
        });

        snap4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
                onSnapItemClick(adapter.getDataList(), position);
            }
        });

        // Started last, so all four adapters exist before onPostExecute fills them.
        loadData();
        return view;
    }

    /**
     * Selects carousel position 3 in the first row, gives it focus, and records its first child
     * view as selectItem.
     */
    public void makeFocus() {
        snap1.setSelection(3);
        snap1.requestFocusFromTouch();
        selectItem = snap1.getChildAt(0);
    }

    /**
     * Fetches all station groups in one call. The response is cached in the HTTP cache directory
     * for 86400000 ms (24 hours); if external storage is unavailable, the exception is printed and
     * the task runs without a cache.
     */
    public class GetRadiosTask extends ApiGetTask<List<List<Radio>>> {

        private LoadingExceptionType epType = LoadingExceptionType.OK;

        public GetRadiosTask(XiamiOAuth api, Map<String, Object> params) {
            super(api, "Radios.info", params);

            try {
                File httpcahe = FileUtil.getHttpCacheDir(getActivity());
                enableCache(new FileCacheStore(httpcahe, 86400000L)); // 设置缓存
            } catch (ExteralStorageException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the request, so the spinner is visible during the
            // fetch.
            showLoading(LoadingExceptionType.INITLOADING);
        }

        @Override
        protected void onRefreshTokenExpired() {
        }

        /**
         * A null or unsuccessful response marks SERVER_EXCEPTION and returns null. JSON-null data
         * returns null with epType still OK. A JSONException leaves the empty list created before
         * the try, which onPostExecute reports as no data.
         */
        @Override
        protected List<List<Radio>> parse(ApiResponse resp) {
            List<List<Radio>> list = null;
            if (resp != null && resp.isSuccess()) {
                if (!resp.getData().isJsonNull()) {
                    list = new ArrayList<List<Radio>>();
                    try {
                        // Each group is read by its type_name and radios keys, and each station by
                        // its name, type, logo and id fields.
                        list = DataManager.makeRadios(new JSONArray(resp.getData().toString()), "type_name", "radios",
                                "name", "type", "logo", "id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                epType = LoadingExceptionType.SERVER_EXCEPTION;
                Log.e("xiami", resp != null ? resp.getErr() : "null response");
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<List<Radio>> dataList) {
            if (!isCancelled()) {
                // isLoading is cleared here under the same lock loadData uses; for a cancelled
                // task, what cancelled it clears it.
                synchronized (mSyncForLoading) {
                    isLoading = false;
                }
                // A null or empty result marks the load as failed; the tip is the server error if
                // parse set it, otherwise no-data.
                if (dataList == null || dataList.size() == 0) {

                    int count = 0;
                    if (null != dataList) {
                        count = dataList.size();
                    }
                    Log.v(TAG, "count is " + count + "dataList:" + dataList + epType);
                    mLoadingFail = true;
                    if ((count == 0 || dataList == null || dataList.size() == 0) && epType == LoadingExceptionType.OK) {
                        epType = LoadingExceptionType.NODATALOADED;
                    }
                    showLoading(epType);
                } else {

                    // Rows are filled from groups 0 to 3 in order, so the response must hold at
                    // least four groups or get() throws; any further groups are not shown.
                    adapter1.setDataList(dataList.get(0));
                    adapter1.notifyDataSetChanged();
                    // Each row starts selected at half its adapter count.
                    snap1.setSelection(adapter1.getCount() / 2);

                    adapter2.setDataList(dataList.get(1));
                    adapter2.notifyDataSetChanged();
                    snap2.setSelection(adapter2.getCount() / 2);

                    adapter3.setDataList(dataList.get(2));
                    adapter3.notifyDataSetChanged();
                    snap3.setSelection(adapter3.getCount() / 2);
                    adapter4.setDataList(dataList.get(3));
                    adapter4.notifyDataSetChanged();
                    snap4.setSelection(adapter4.getCount() / 2);
                    // Posted rather than calling hideLoading directly, so the HIDE_PROGRESS checks
                    // apply; isLoading was already cleared above and mLoadingFail is false here,
                    // so it hides.
                    mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
                }
            }

        }

    }

    @Override
    public void onResume() {
        // Starts the 250 ms polling in handler until snap1 has a child view.
        handler.sendEmptyMessage(0);
        super.onResume();

    }

    /**
     * The four factories each return a new empty Radio adapter bound to main; reload and
     * onCreateView use them.
     */
    private XiamiCoverFlowAdapter getAdapter1() {
        return new XiamiCoverFlowAdapter<Radio>(main);
    }

    private XiamiCoverFlowAdapter getAdapter2() {
        return new XiamiCoverFlowAdapter<Radio>(main);
    }

    private XiamiCoverFlowAdapter getAdapter3() {
        return new XiamiCoverFlowAdapter<Radio>(main);
    }

    private XiamiCoverFlowAdapter getAdapter4() {
        return new XiamiCoverFlowAdapter<Radio>(main);
    }

    /**
     * Same mapping as the cursor version, but size 0 just returns 0 and schedules nothing. Example
     * with size 4: (Integer.MAX_VALUE / 2) % 4 = 3, so proxyIndex 1073741823 gives (1073741823 - 3
     * + 4) % 4 = 0.
     */
    public int mapToSource(int proxyIndex, int mSize) {
        if (mSize != 0) {
            return ((proxyIndex - (Integer.MAX_VALUE / 2) % mSize + mSize) % mSize);
        }
        return 0;
    }

    <T> void onSnapItemClick1(List<T> dataList, int pos) {

        // Treats items as Artist and opens ArtistActivity with the artist id and name.
        int position = mapToSource(pos, dataList.size());
        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > position) {
            Intent intent = new Intent(main, ArtistActivity.class);
            intent.putExtra("artist_id", ((Artist) dataList.get(position)).getArtistId());
            intent.putExtra("artist_name", ((Artist) dataList.get(position)).getArtistName());
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + position);
        }
    }

    <T> void onSnapItemClick2(List<T> dataList, int pos) {

        // Treats items as Album and opens PrePlayActivity with that album's bundle.
        int position = mapToSource(pos, dataList.size());
        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > position) {
            Intent intent = new Intent(main, PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle((Album) dataList.get(position)));
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + position);
        }
    }

    <T> void onSnapItemClick3(List<T> dataList, int pos) {

        // Passes the whole list and the mapped index to PrePlayActivity.makeBundle.
        int position = mapToSource(pos, dataList.size());
        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > position) {
            Intent intent = new Intent(main, PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle((List) dataList, position));
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + position);
        }
    }

    <T> void onSnapItemClick(List<T> dataList, int pos) {

        // Used by all four rows. An empty list maps to 0 and fails the isEmpty check, so only the
        // log runs; an offline check also broadcasts NET_BROKEN.
        int position = mapToSource(pos, dataList.size());

        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > position) {
            // Items are cast to Radio; the rows hold only Radio adapters filled by GetRadiosTask.
            Radio rd = (Radio) dataList.get(position);

            Intent intent = new Intent(main, PlayActivity.class);
            // PlayActivity receives a from-radio flag plus the radio id and radio type id.
            intent.putExtra(PlayActivity.KEY_FROM_RADIO, true);
            intent.putExtra(PlayActivity.KEY_RADIO_ID, rd.getRadioId());
            intent.putExtra(PlayActivity.KEY_RADIO_TYPE, rd.getRadioTypeId());
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + position);
        }
    }

    /**
     * Adds the fragment to containerViewId under mTag's name if the manager has no fragment with
     * that tag, otherwise shows it.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.v(TAG, " *****  onTabSelected ***** " + "TAG = " + mTag);
        FragmentManager fm = getFragmentManager();
        if (fm != null) {
            Fragment f = fm.findFragmentByTag(mTag.toString());
            if (f == null) {
                Log.v(TAG, "adddddddddddddddddddddddddddddddddd " + mTag.toString());
                ft.add(containerViewId, this, mTag.toString());
            } else {
                Log.v(TAG, "showwwwwwwwwwwwwwwwwwwwwwwwwwwwwww " + mTag.toString());
                ft.show(this);
            }
        } else {
            Log.v(TAG, "fm is null " + mTag.toString());
            ft.add(containerViewId, this, mTag.toString());
        }

        // Adapters are null until onCreateView runs, so on first selection the load from
        // onCreateView is the only one; later, any empty row triggers loadData.
        if (adapter1 != null && adapter2 != null && adapter3 != null && adapter4 != null) {
            if (adapter1.getDataList().isEmpty() || adapter2.getDataList().isEmpty()
                    || adapter3.getDataList().isEmpty() || adapter4.getDataList().isEmpty()) {
                loadData();
            }
        }
    }

    /**
     * Hides the fragment and cancels a running task, clearing isLoading so the next selection can
     * start a new load.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.v(TAG, " *****  onTabUnselected ***** " + "TAG = " + mTag);
        ft.hide(this);
        // The first pass that finds a running task cancels it and nulls the field, so later passes
        // find nothing to cancel.
        for (int i = 0; i < 5; ++i) {
            if (getRadioTask != null && isLoading) {
                getRadioTask.cancel(true);
                getRadioTask = null;
                isLoading = false;
            }
        }
        // Hiding the loading UI here keeps the spinner from staying on screen after the task is
        // cancelled.
        hideLoading();
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    /**
     * Returns false when offline, after broadcasting NET_BROKEN without a section name, unlike the
     * broadcast in loadData.
     */
    boolean checkNetWork() {
        boolean flag = true;
        if (!Util.CheckNetwork(main, true)) {
            flag = false;
            Intent intent = new Intent(MainActivity.NET_BROKEN);
            main.sendBroadcast(intent);
        }
        return flag;
    }

    @Override
    public void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType) {
        // Reloads only on a change from no connection to connected, and only when one of the first
        // three rows is empty.
        if (isConnected && NetConnectionType.none == lastType) {
            // 从无互联网连接-》联网
            if (adapter1.getDataList().isEmpty() || adapter2.getDataList().isEmpty()
                    || adapter3.getDataList().isEmpty()) {
                Log.v(TAG, "onNetworkChanged -- conne cted -- loadData");
                loadData();
            }
        }

        // On disconnect, cancels the task if it is neither cancelled nor finished, and clears
        // isLoading so a later reconnect can load again.
        if (!isConnected) {
            for (int i = 0; i < 5; ++i) {
                if (getRadioTask != null && !getRadioTask.isCancelled()
                        && getRadioTask.getStatus() != AsyncTask.Status.FINISHED) {
                    getRadioTask.cancel(true);
                    getRadioTask = null;
                    isLoading = false;
                }
            }
        }
    }

}
