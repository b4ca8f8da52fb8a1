/*
 * Shows five horizontally scrolling rows of new albums inside a tab, one row per type value in
 * mLangId, each backed by its own XiamiCoverFlowAdapter. loadData starts one GetNewAlbumTask per
 * row against "Rank.getNewAlbum"; each task fills its row's adapter in onPostExecute and clears
 * its slot in isLoading under mSyncForLoading. The loading overlay is shown by every task's
 * onPreExecute and removed by mHandler's HIDE_PROGRESS only after all five flags are false and no
 * row failed. Tab and network callbacks add, show or hide the fragment, cancel unfinished tasks
 * and clear their flags. setContainerViewId must run before onAttach, because onAttach passes mTag
 * to the activity and onCreate reads the activity that onAttach stores. Clicking a cover maps the
 * flow position back to a list index with mapToSource and opens PrePlayActivity.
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
import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.Artist;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import st.com.xiami.R;

public class NewAlbumFragment extends Fragment implements android.app.ActionBar.TabListener, NetworkManager.INetworkListener{

    /**
     * Row titles set in onCreateView; index i lines up with mLangId[i], Tasks[i], isLoading[i] and
     * the flow named with suffix i+1.
     */
    public static final String[] titles = {"全部","华语","欧美","日本","韩国"};
    /**
     * Current request for each row; loadData replaces the whole array, and the cancel paths null
     * out single slots.
     */
    private GetNewAlbumTask[] Tasks = new GetNewAlbumTask[5];
    MainActivity main;
    private boolean mArtistLoading = false;
    private boolean mAlbumLoading = false;
    private boolean mSongLoading = false;
    PlayerApplication mApp;
    DataManager dm;
    /**
     * Page size sent as the "limit" parameter of each request; how many items a row gets depends
     * on the response.
     */
    private static final int ITEM_COUNT_LIMIT = 30;
    XiamiOAuth mApi;
    MakeImageUtil mImageUtil;
    private static final String TAG = IndexFragment.class.getSimpleName();
    /**
     * Section tag set through setContainerViewId; showLoading and hideLoading do nothing while it
     * is null, and onTabSelected uses it as the fragment tag.
     */
    protected DataManager.SECTION mTag;
    protected MyScrollView mScrollView;
    private TvLoadingAlert mLoading;
    protected TextView mNoneLoadedTipper;
    protected LinearLayout mServerExceptionTipper;
    Thread t;
    XiamiCoverFlow snap1;
    XiamiCoverFlow snap2;
    XiamiCoverFlow snap3;
    XiamiCoverFlow snap4;
    XiamiCoverFlow snap5;
    ImageView playView1;
    ImageView playView2;
    ImageView playView3;
    ImageView playView4;
    ImageView playView5;
    View selectItem;
    View leaveItem;
    public XiamiCoverFlowAdapter adapter1;
    public XiamiCoverFlowAdapter adapter2;
    public XiamiCoverFlowAdapter adapter3;
    public XiamiCoverFlowAdapter adapter4;
    public XiamiCoverFlowAdapter adapter5;
    /**
     * Value sent as the "type" parameter for each row, in the same order as titles.
     */
    String[] mLangId = {"all","huayu","oumei","ri","han"};
    /**
     * Per-row in-flight flags. loadData and onPostExecute write them under mSyncForLoading; the
     * tab and network cancel paths write them without the lock.
     */
    private boolean[] isLoading = new boolean[5];
    /**
     * Set when any row comes back empty or failed, so HIDE_PROGRESS leaves the error tipper in
     * place instead of revealing the rows; loadData clears it.
     */
    private boolean mLoadingFail = false;
    /**
     * Lets RELOAD_DATA show the overlay only once while a reload is pending; reload() clears it.
     */
    private boolean isReloading = false;
    /**
     * loadData returns early while this is false.
     */
    private volatile boolean mHasNext = true;
    private Object mSyncForLoading = new Object();
    /**
     * Polls every 250 ms until the first flow has a child view; onResume posts the first message,
     * and each message only reposts itself while the flow is still empty.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            if(snap1.getChildAt(0) == null)
                handler.sendEmptyMessageDelayed(0, 250L);
            super.handleMessage(msg);
        };

    };
    /**
     * Container that onTabSelected adds this fragment to.
     */
    protected int containerViewId;
    /**
     * Message codes for mHandler; RESET_ADAPTER has no case there, so it falls into the default
     * branch and is ignored.
     */
    public static final int SHOW_PROGRESS = 0x01;
    public static final int HIDE_PROGRESS = 0x02;
    public static final int RESET_ADAPTER = 0x03;
    public static final int RELOAD_DATA = 0x04;
    /**
     * Handling asynchronous message passing
     */
    public Handler mHandler = new Handler() {

        public void handleMessage(Message msg) {
            Log.v(TAG, "handleMessage" + msg.what);
            switch (msg.what) {
            case SHOW_PROGRESS:
                showLoading(LoadingExceptionType.INITLOADING);
                break;
            case HIDE_PROGRESS:
                if (!mLoadingFail) {
                    // The overlay stays up until the last of the five rows finishes, so a fast row
                    // cannot uncover rows that are still loading.
                    if (!isLoading[0] && !isLoading[1] && !isLoading[2] && !isLoading[3]&&!isLoading[4]) {
                        hideLoading();
                    } else {
                        Log.v(TAG, "still loading");
                    }
                } else {
                    // After a failure showLoading has already shown the no-data or server tipper,
                    // and hiding here would cover it again.
                    Log.v(TAG, "loading is failed");
                }
                break;
            case RELOAD_DATA:
                Log.v(TAG, "reload data");
                // Repeated empty-cursor reports from mapToSource call showLoading only once until
                // reload() resets the flag.
                if (!isReloading) {
                    isReloading = true;
                    showLoading(LoadingExceptionType.INITLOADING);
                }
                break;
            default:
                break;
            }
        }
    };
    /**
     * Reveals the rows and dismisses the overlay and both tippers; the TvLoadingAlert is created
     * on first use, either here or in showLoading.
     */
    public void hideLoading() {
        Log.v(TAG, "hideLoading:" + mTag);
        if (mTag != null) {

            mScrollView.setVisibility(View.VISIBLE);
            if (mLoading == null) {
                mLoading = new TvLoadingAlert(main);
            }
            mLoading.hideLoading();
            mNoneLoadedTipper.setVisibility(View.GONE);
            mServerExceptionTipper.setVisibility(View.GONE);
        }
    }

    /**
     * Selects what showLoading displays; OK hides the rows and every indicator and shows nothing
     * in their place.
     */
    public static enum LoadingExceptionType {
        OK, INITLOADING, NODATALOADED, SERVER_EXCEPTION
    }

    public static enum INDEX {
        FOLK, OPERA, CHILD
    }

    /**
     * Starts from a blank state (rows, both tippers and the overlay all hidden) and then shows at
     * most one indicator for epType. For a server error it also moves focus to the retry button so
     * the remote's select key lands on it.
     */
    public void showLoading(LoadingExceptionType epType) {
        Log.v(TAG, "showLoading:" + mTag + epType);
        if (mTag != null) {

            mScrollView.setVisibility(View.GONE);

            mNoneLoadedTipper.setVisibility(View.GONE);
            mServerExceptionTipper.setVisibility(View.GONE);
            if (mLoading == null) {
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
     * Each getAdapterN call returns a new adapter, so after this call every flow shows whatever
     * its new adapter holds, not the previous lists.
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
        adapter5 = getAdapter5();
        snap5.setAdapter(adapter5);
        snap1.invalidate();
        snap2.invalidate();
        snap3.invalidate();
        snap4.invalidate();
        snap5.invalidate();
        // Integer.MAX_VALUE / 2 is the same offset mapToSource subtracts, so after a reload each
        // flow's selection maps to the first item.
        snap1.setSelection(Integer.MAX_VALUE / 2);
        snap2.setSelection(Integer.MAX_VALUE / 2);
        snap3.setSelection(Integer.MAX_VALUE / 2);
        snap4.setSelection(Integer.MAX_VALUE / 2);
        snap5.setSelection(Integer.MAX_VALUE / 2);
        // Clearing isReloading last lets a later RELOAD_DATA put the overlay up again.
        hideLoading();
        isReloading = false;
    }

    /**
     * Starts one request per row unless the network is down, mHasNext is false or a previous batch
     * is still running.
     */
    public void loadData() {
        if (!Util.CheckNetwork(main, true)) {
            Log.v(TAG, "net is broken");
            // The broadcast carries mTag as "sec_name", so this path needs mTag to be non-null.
            Intent intent = new Intent(MainActivity.NET_BROKEN);
            intent.putExtra("sec_name", mTag.toString());
            main.sendBroadcast(intent);
            return;
        }
        if (!mHasNext) {
            Log.v(TAG, "loadData -- !mHasNext return");
            return;
        }
        // The guard returns while any of the five rows is loading; otherwise all five flags are
        // set and five new tasks start.
        synchronized (mSyncForLoading) {
            if (isLoading[0]||isLoading[1] ||isLoading[2]||isLoading[3]||isLoading[4]) {
                Log.v(TAG, "loadData -- mIsLoading return");
                return;
            }
            isLoading[0] = isLoading[1] = isLoading[2] = isLoading[3]= isLoading[4]=true;
            mLoadingFail = false;
        }
        // A fresh array means the cancel paths only ever see tasks from the latest batch.
        Tasks = new GetNewAlbumTask[5];
        for(int i=0;i<5;i++){
            // For row i, params are type = mLangId[i], limit = 30 and page = "1"; for example, row
            // 2 asks for type "oumei".
            Map<String, Object> params = new HashMap<String, Object>();
            params.put("type", mLangId[i]);
            params.put("limit", ITEM_COUNT_LIMIT);
            params.put("page", "1");
            // getApi() returns mApi, which onCreate sets, so loadData depends on onCreate having
            // run first.
            Tasks[i] = new GetNewAlbumTask(i,this.getApi(),params);
            Tasks[i].execute();
        }
    }

    /**
     * param is ignored; the caller still has to call setContainerViewId before the fragment is
     * attached.
     */
    public static NewAlbumFragment newInstance(Bundle param){
        return new NewAlbumFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Must be called before onAttach, which hands mTag to MainActivity.setSection.
     */
    public void setContainerViewId(int containerViewId,DataManager.SECTION section){
        this.containerViewId = containerViewId;
        mTag = section;
    }

    @Override
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach Index!" + mTag);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        main = (MainActivity) activity;
        main.setSection(mTag);
        mApp = (PlayerApplication) main.getApplication();
        mImageUtil = mApp.getImageutil();
        // Each attach creates its own DataManager from the activity's connection source.
        dm = new DataManager(activity, main.getConnectionSource());
        super.onAttach(activity);
    };

    private String getTitle() {
        return getString(R.string.sct_pop);
    }

    MakeImageUtil getImageUtil() {
        return this.mImageUtil;
    }

    /**
     * Reads the OAuth object from the application, which must be a PlayerApplication.
     */
    public XiamiOAuth getApi(Context c) {
        PlayerApplication app = (PlayerApplication) c.getApplicationContext();
        return app.getOAuth();
    }

    public XiamiOAuth getApi() {
        return mApi;
    }

    /**
     * Uses the same offset as the list-size overload, without adding the count back before the
     * modulo. With 30 rows, proxy 1073741833 gives 1073741830 % 30 = 10. On an empty cursor it
     * removes any pending RELOAD_DATA and posts a new one after 200 ms, so bursts of calls
     * collapse into one reload. A null or empty cursor returns 0.
     */
    public int mapToSource(int proxyIndex, Cursor cursor) {
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                int position = (proxyIndex - (Integer.MAX_VALUE / 2 % cursor.getCount()));
                return position % cursor.getCount();
            }
            Log.w(TAG, "getCursor().getCount() is 0!!!!");
            mHandler.removeMessages(RELOAD_DATA);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD_DATA), 200);
        }
        return 0;
    }

    /**
     * In the fragment lifecycle onAttach runs before onCreate, so main is already set when the API
     * object is read here.
     */
    public void onCreate(Bundle savedInstanceState) {
        mApi = this.getApi(main);
        isLoading[0] = isLoading[1] = isLoading[2] = isLoading[3] = isLoading[4] = false;
        mLoadingFail = false;
        // Registered here and unregistered in onDestroy, so network callbacks can arrive while the
        // view is gone.
        NetworkManager.instance().registerStateChangedListener(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        NetworkManager.instance().unregisterStateChangedListener(this);
        super.onDestroy();
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView" + mTag);
        View view = inflater.inflate(R.layout.content_coverflow_newalbum, null);
        TextView title1 = (TextView) view.findViewById(R.id.title_1);
        TextView title2 = (TextView) view.findViewById(R.id.title_2);
        TextView title3 = (TextView) view.findViewById(R.id.title_3);
        TextView title4 = (TextView) view.findViewById(R.id.title_4);
        TextView title5 = (TextView) view.findViewById(R.id.title_5);

        title1.setText(titles[0]);
        title2.setText(titles[1]);
        title3.setText(titles[2]);
        title4.setText(titles[3]);
        title5.setText(titles[4]);

        mScrollView = (MyScrollView) view.findViewById(R.id.musiclist);
        mNoneLoadedTipper = (TextView) view.findViewById(R.id.noneLoadedTipper);
        mServerExceptionTipper = (LinearLayout) view.findViewById(R.id.serverExceptionTipper);
        // The retry button in the server-error tipper reruns loadData.
        Button btn = (Button) mServerExceptionTipper.findViewById(R.id.retry);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadData();
            }
        });
        snap1 = (XiamiCoverFlow) view.findViewById(R.id.snap_1);
        playView1  = (ImageView)view.findViewById(R.id.audio_btn_1);
        adapter1 = getAdapter1();
        snap1.setSpacing(50);
        snap1.setAdapter(adapter1);
        // The listener ignores hasFocus, so it runs on both focus gain and focus loss. Rows one to
        // three each toggle the first three play icons.
        snap1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView1.setVisibility(View.VISIBLE);
                playView2.setVisibility(View.GONE);
                playView3.setVisibility(View.GONE);
            }
        });
        snap2 = (XiamiCoverFlow) view.findViewById(R.id.snap_2);
        playView2 = (ImageView)view.findViewById(R.id.audio_btn_2);
        adapter2 = getAdapter2();
        snap2.setSpacing(50);
        snap2.setAdapter(adapter2);
        snap2.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView1.setVisibility(View.GONE);
                playView2.setVisibility(View.VISIBLE);
                playView3.setVisibility(View.GONE);
            }
        });
        snap3 = (XiamiCoverFlow) view.findViewById(R.id.snap_3);
        playView3 = (ImageView)view.findViewById(R.id.audio_btn_3);
        adapter3 = getAdapter3();
        snap3.setSpacing(50);
        snap3.setAdapter(adapter3);
        snap3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView1.setVisibility(View.GONE);
                playView2.setVisibility(View.GONE);
                playView3.setVisibility(View.VISIBLE);

            }
        });
        snap4 = (XiamiCoverFlow) view.findViewById(R.id.snap_4);
        playView4 = (ImageView)view.findViewById(R.id.audio_btn_4);
        adapter4 = getAdapter4();
        snap4.setSpacing(50);
        snap4.setAdapter(adapter4);
        // This row toggles icons three to five; row five's listener toggles only icons four and
        // five.
        snap4.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView3.setVisibility(View.GONE);
                playView4.setVisibility(View.VISIBLE);
                playView5.setVisibility(View.GONE);

            }
        });
        snap5 = (XiamiCoverFlow) view.findViewById(R.id.snap_5);
        playView5 = (ImageView)view.findViewById(R.id.audio_btn_5);
        adapter5 = getAdapter5();
        snap5.setSpacing(50);
        snap5.setAdapter(adapter5);
        snap5.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                playView4.setVisibility(View.GONE);
                playView5.setVisibility(View.VISIBLE);

            }
        });
        // Every flow's click listener passes its own adapter's list and the raw flow position to
        // onSnapItemClick2, which maps the position through mapToSource.
        snap1.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
                onSnapItemClick2(adapter.getDataList(), position);
            }

        });
        snap2.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
                onSnapItemClick2(adapter.getDataList(), position);
            }

        });
        snap3.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
                onSnapItemClick2(adapter.getDataList(), position);
            }

        });
        snap4.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
                onSnapItemClick2(adapter.getDataList(), position);
            }

        });
        snap5.setOnItemClickListener(new AdapterView.OnItemClickListener(){

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
                onSnapItemClick2(adapter.getDataList(), position);
            }

        });
        // Called last so that the views and adapters exist before the tasks' onPreExecute and
        // onPostExecute touch them.
        loadData();
        return view;
    }

    /**
     * Selects position 3 in the first flow and takes focus, then records the flow's first child as
     * selectItem.
     */
    public void makeFocus() {
        snap1.setSelection(3);
        snap1.requestFocusFromTouch();
        selectItem = snap1.getChildAt(0);
    }

    /**
     * Starts the polling handler that waits for the first flow to lay out a child view.
     */
    public void onResume() {
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    /**
     * Fetches one row's albums; index chooses which isLoading slot, adapter and flow the result
     * goes to.
     */
    public class GetNewAlbumTask extends ApiGetTask<List<Album>> {
        private int index;
        public GetNewAlbumTask(int index, XiamiOAuth api, Map<String, Object> params) {
            super(api, "Rank.getNewAlbum", params);
            try {
                // The HTTP cache lives in the app's cache directory and is given 86400000 ms,
                // which is 24 hours; if external storage is unavailable the exception is printed
                // and the task runs without a cache.
                File httpcahe = FileUtil.getHttpCacheDir(getActivity());
                enableCache(new FileCacheStore(httpcahe, 86400000L));
            } catch (ExteralStorageException e) {
                e.printStackTrace();
            }
            this.index = index;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // All five tasks call this, so the overlay goes up with the first task and comes down
            // only through HIDE_PROGRESS after the last one.
            showLoading(LoadingExceptionType.INITLOADING);

        }

        /**
         * Stays OK unless parse sees a failed or null response; onPostExecute turns OK into
         * NODATALOADED when the list is empty.
         */
        private LoadingExceptionType epType = LoadingExceptionType.OK;

        @Override
        protected List<Album> parse(ApiResponse resp) {
            List<Album> list = null;
            if (resp != null && resp.isSuccess()) {
                if (!resp.getData().isJsonNull()) {
                    try {
                        list = DataManager.makeAlbums(
                                new JSONObject(resp.getData().toString()).getJSONArray("albums"),
                                "album_id","artist_name","artist_id","album_name","logo","is_play");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            } else {
                epType = LoadingExceptionType.SERVER_EXCEPTION;
                if (resp != null) {
                    Log.e("xiami", resp.getErr());
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Album> dataList) {
            // A cancelled task returns here without touching the views; what cancelled it has
            // cleared isLoading[index].
            if (isCancelled()) {
                return;
            }
            synchronized (mSyncForLoading) {
                isLoading[index] = false;
            }
            // An empty or null result marks the whole load as failed. For example, JSON-null data
            // gives a null list with epType still OK, so the no-data tipper is shown, while a
            // failed response keeps SERVER_EXCEPTION.
            if (dataList == null || dataList.size() == 0) {

                int count = 0;
                if (dataList != null) {
                    count = dataList.size();
                }
                Log.v(TAG, "count is " + count + "dataList:"+ dataList+epType);
                mLoadingFail = true;
                if (count == 0 || dataList == null || dataList.size() == 0) {
                    if (epType == LoadingExceptionType.OK) {
                        epType = LoadingExceptionType.NODATALOADED;
                    }
                }
                showLoading(epType);
            } else {
                // Fills the row's adapter, then selects getCount()/2 so the flow opens in the
                // middle of its range.
                switch(index){
                case 0:
                    adapter1.setDataList(dataList);
                    adapter1.notifyDataSetChanged();
                    snap1.setSelection(adapter1.getCount()/2);
                    break;
                case 1:
                    adapter2.setDataList(dataList);
                    adapter2.notifyDataSetChanged();
                    snap2.setSelection(adapter2.getCount()/2);
                    break;
                case 2:
                    adapter3.setDataList(dataList);
                    adapter3.notifyDataSetChanged();
                    snap3.setSelection(adapter3.getCount()/2);
                    break;
                case 3:
                    adapter4.setDataList(dataList);
                    adapter4.notifyDataSetChanged();
                    snap4.setSelection(adapter4.getCount()/2);
                    break;
                case 4:
                    adapter5.setDataList(dataList);
                    adapter5.notifyDataSetChanged();
                    snap5.setSelection(adapter5.getCount()/2);
                    break;
                }
                // Posted through mHandler so that hiding happens in the handler's check, which
                // waits until all five rows have finished.
                mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
            }
        }
        @Override
        protected void onRefreshTokenExpired() {

        }
    }

    interface ViewBinder {
        void bindView(View view, Context c, Cursor cursor);
        Object getItem(Cursor c);
    }

    /**
     * Each getAdapterN returns a new, separate adapter bound to the activity; onCreateView and
     * reload both rely on this.
     */
    private XiamiCoverFlowAdapter getAdapter1() {
        return new XiamiCoverFlowAdapter<Album>(main);
    }


    private XiamiCoverFlowAdapter getAdapter2() {
        return new XiamiCoverFlowAdapter<Album>(main);
    }

    private XiamiCoverFlowAdapter getAdapter3() {
        return new XiamiCoverFlowAdapter<Album>(main);
    }
    private XiamiCoverFlowAdapter getAdapter4() {
        return new XiamiCoverFlowAdapter<Album>(main);
    }

    private XiamiCoverFlowAdapter getAdapter5() {
        return new XiamiCoverFlowAdapter<Album>(main);
    }
    /**
     * Maps a cover-flow position back to a list index. The flows start near Integer.MAX_VALUE / 2
     * (1073741823) so they can scroll far both ways; that start position maps to item 0. With 30
     * items, 1073741823 % 30 = 3, so position 1073741823 gives 0 and position 2 gives (2 - 3 + 30)
     * % 30 = 29. An empty list maps everything to 0.
     */
    public int mapToSource(int proxyIndex ,int mSize) {
        if (mSize != 0) {
            int position = (proxyIndex - (Integer.MAX_VALUE / 2 % mSize));
            return (position + mSize) % mSize;
        }
        return 0;

    }
    <T> void onSnapItemClick1(List<T> dataList,int pos) {
        final int position = mapToSource(pos,dataList.size());
        if (checkNetWork() && !dataList.isEmpty()&&dataList.size()>position) {
            Intent intent = new Intent(main, ArtistActivity.class);
            intent.putExtra("artist_id", ((Artist)dataList.get(position)).getArtistId());
            intent.putExtra("artist_name", ((Artist)dataList.get(position)).getArtistName());
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:"+dataList.size()+"pos" + position);
        }
    }

    <T> void onSnapItemClick2(List<T> dataList,int pos) {
        final int position = mapToSource(pos,dataList.size());
        if (checkNetWork() && !dataList.isEmpty()&&dataList.size()>position) {
            Intent intent = new Intent(main, PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle((Album)dataList.get(position)));
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:"+dataList.size()+ "pos" + position);
        }
    }
    <T> void onSnapItemClick3(List<T> dataList,int pos) {
        final int position = mapToSource(pos,dataList.size());
        if (checkNetWork() && !dataList.isEmpty()&&dataList.size()>position) {
            Intent intent = new Intent(main, PrePlayActivity.class);
            intent.putExtras(PrePlayActivity.makeBundle((List)dataList, position));
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:"+ dataList.size()+"pos" + position);
        }
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Adds the fragment the first time its tag is missing, or always when there is no
     * FragmentManager, and otherwise just shows it. It then reloads when all five adapters exist
     * and at least one row is empty; the adapters stay null until onCreateView runs.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.v(TAG, " *****  onTabSelected ***** TAG = " + mTag);
        FragmentManager fm = getFragmentManager();
        if (fm!= null ) {
            Fragment f = fm.findFragmentByTag(mTag.toString());
            if (f == null ) {
                Log.v(TAG,"adddddddddddddddddddddddddddddddddd "+ mTag.toString());
                ft.add(containerViewId, this, mTag.toString());
            } else {
                Log.v(TAG, "showwwwwwwwwwwwwwwwwwwwwwwwwwwwwww "+ mTag.toString());
                ft.show(this);
            }
        } else {
            Log.v(TAG,"fm is null "+ mTag.toString());
            ft.add(containerViewId, this, mTag.toString());
        }
        if(adapter1!=null&&adapter2!=null&&adapter3!=null&&adapter4!=null&&adapter5!=null){
            if (adapter1.getDataList().isEmpty()||adapter2.getDataList().isEmpty()||adapter3.getDataList().isEmpty()||adapter4.getDataList().isEmpty()||adapter5.getDataList().isEmpty()) {
                loadData();
            }
        }
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        // Hides the fragment and cancels each unfinished task, clearing its flag so the next
        // loadData is not blocked by the in-flight guard; onPostExecute skips cancelled tasks.
        Log.v(TAG, " *****  onTabUnselected ***** TAG = " + mTag);
        ft.hide(this);
        for(int i=0;i<5;i++){
            if(Tasks[i] !=null && isLoading[i]){
                Tasks[i].cancel(true);
                Tasks[i] = null;
                isLoading[i] = false;
            }
        }
        hideLoading();
    }

    /**
     * Broadcasts NET_BROKEN without the "sec_name" extra that loadData adds, and returns false
     * when the network is down.
     */
    boolean checkNetWork() {
        boolean flag = true;
        if (!Util.CheckNetwork(main, true)) {
            Intent n = new Intent(MainActivity.NET_BROKEN);
            main.sendBroadcast(n);
            flag = false;
        }
        return flag;
    }

    /**
     * On reconnecting from no connection it reloads when one of the first three rows is empty;
     * loadData still refuses while any row is in flight.
     */
    @Override
    public void onNetworkChanged(boolean isConnected,
            NetConnectionType lastType, NetConnectionType currentType) {
        if (isConnected && NetConnectionType.none == lastType) {
            if(adapter1.getDataList().isEmpty()||adapter2.getDataList().isEmpty()||adapter3.getDataList().isEmpty()) {
                Log.v(TAG, "onNetworkChanged -- conne cted -- loadData");
                loadData();
            }
        }
        // On disconnect each task that is neither cancelled nor finished is cancelled and its flag
        // cleared, so a later reconnect can start a new batch.
        if (!isConnected) {
            for(int i=0;i<5;i++){
                if (Tasks[i] != null && !Tasks[i].isCancelled()
                       && Tasks[i].getStatus() != AsyncTask.Status.FINISHED) {
                    Tasks[i].cancel(true);
                    Tasks[i] = null;
                    isLoading[i] = false;
                }
            }
        }
    }

}
