/*
 * Shows one section of the music index as three endless cover-flow carousels, filled with artists,
 * albums and songs. loadData starts three CoverFlowAsyncTasks, one per column, and onPostExecute
 * puts each result into its adapter. Three loading flags, guarded by mSyncForLoading, together
 * with mLoadingFail, let mHandler hide the spinner only after all three tasks have succeeded. Tab
 * selection, network changes and the retry button call loadData again, while tab switches and lost
 * connections cancel tasks that have not finished. Subclasses supply the titles, the three
 * adapters and reloadData.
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
import android.widget.BaseAdapter;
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
import com.yunos.xiami.data.IImagable;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.util.image.ImageDownloader;
import com.yunos.xiami.util.image.MakeImageUtil;
import com.yunos.xiami.util.image.MyNetworkImageView;
import com.yunos.xiami.view.MyScrollView;
import com.yunos.xiami.view.ShadowTextView;
import com.yunos.xiami.view.TvLoadingAlert;
import com.yunos.xiami.view.XiamiCoverFlow;

import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public abstract class IndexFragment extends ContentFragment implements ActionBar.TabListener,
        NetworkManager.INetworkListener {

    private static final String TAG = IndexFragment.class.getSimpleName();

    /**
     * The attached activity, cast in onAttach, so the host must be a MainActivity.
     */
    MainActivity main;

    /**
     * Carousel fed by the ARTISTS task; snap2 and snap3 take ALBUMS and SONGS in the same way.
     */
    XiamiCoverFlow snap1;

    XiamiCoverFlow snap2;

    XiamiCoverFlow snap3;

    /**
     * Play icons, shown only while the matching carousel has focus.
     */
    ImageView playView1;

    ImageView playView2;

    ImageView playView3;

    /**
     * Shown in place of the carousels when a task returns an empty list without an exception.
     */
    protected TextView mNoneLoadedTipper;

    /**
     * Shown when fetching throws; it holds the retry button, which runs loadData.
     */
    protected LinearLayout mServerExceptionTipper;

    /**
     * Holds all three carousels and is hidden whenever showLoading runs.
     */
    protected MyScrollView mScrollView;

    protected int containerViewId;

    MakeImageUtil mImageUtil;

    PlayerApplication mApp;

    /**
     * Section key, set through setContainerViewId; it serves as the fragment tag and as the
     * section passed to DataManager, and the loading UI does nothing while it is null.
     */
    protected DataManager.SECTION mTag;

    /**
     * Created again on each onAttach from the activity's connection source.
     */
    DataManager dm;

    /**
     * Replaced in onCreateView and reload; onPostExecute writes into whichever instance is
     * current.
     */
    public CoverFlowAdapter2 adapter1;

    public CoverFlowAdapter2 adapter2;

    public CoverFlowAdapter2 adapter3;

    /**
     * One flag per task; all three are set together in loadData and cleared one by one in
     * onPostExecute, or all at once in onCancelled.
     */
    private boolean mArtistLoading = false;
    private boolean mAlbumLoading = false;
    private boolean mSongLoading = false;

    /**
     * Set by any task that ends with no data, so later HIDE_PROGRESS messages keep the error tip
     * on screen.
     */
    private boolean mLoadingFail = false;
    
    /**
     * Stops repeated RELOAD_DATA messages from starting a second reload; reload() clears it.
     */
    private boolean isReloading = false;

    /**
     * loadData returns at once while this is false.
     */
    private volatile boolean mHasNext = true;

    View selectItem;

    View leaveItem;
 
    Thread t;
    /**
     * Lock for the three loading flags, which loadData checks and sets as one step.
     */
    private Object mSyncForLoading = new Object();

    public static final int DOWNLOAD_COVER_COUNT = 30;

    public static final int HIDE_DELAY = 500;

    private static final int ANIM_DELAY = 100;

    public static final int SNAP_COUNT = 5;

    /**
     * Message codes handled by mHandler.
     */
    public static final int HIDE_PROGRESS = 2;

    public static final int SHOW_PROGRESS = 1;

    public static final int RELOAD_DATA = 4;

    public static final int RESET_ADAPTER = 3;

    public static final String defaultTitle = "unknown";

    /**
     * Kept so that tab and network callbacks can cancel the tasks still running.
     */
    private CoverFlowAsyncTask<Artist> artistTask;
    private CoverFlowAsyncTask<Album> albumTask;
    private CoverFlowAsyncTask<Song> songTask;

    public enum LoadingExceptionType {
        OK, INITLOADING, NODATALOADED, SERVER_EXCEPTION
    };
    
    /**
     * Posts itself again every 250 ms for as long as snap1 has no first child; onResume starts the
     * loop.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (snap1.getChildAt(0) == null) {
                handler.sendEmptyMessageDelayed(0, 250);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Runs on the main thread, so the loading UI and the reload steps it triggers happen there.
     */
    public Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Log.v(TAG, "handleMessage" + msg.what);
            switch (msg.what) {
            case SHOW_PROGRESS:
                showLoading(LoadingExceptionType.INITLOADING);
                break;
            // Each task sends this after it fills its adapter, so only the last of the three to
            // succeed hides the spinner, and only if none of them failed.
            case HIDE_PROGRESS:
                if (!mLoadingFail) {
                    if (!mArtistLoading && !mAlbumLoading && !mSongLoading) {
                        hideLoading();
                    } else {
                        Log.v(TAG, "still loading");
                    }
                } else {
                    Log.v(TAG, "loading is failed");
                }
                break;
            // Only the first of several queued reload requests goes through; later ones are
            // dropped until reload() resets isReloading.
            case RELOAD_DATA:
                Log.v(TAG, "reload data");
                if (!isReloading) {
                    isReloading = true;
                    showLoading(LoadingExceptionType.INITLOADING);
                    reloadData();
                }
                break;
            }
        };
    };

    /**
     * Shows the carousels again and clears the spinner and both tips, creating the loading alert
     * with the activity if none exists yet.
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
     * Hides everything first, then shows at most one indicator for the given type; with OK nothing
     * is shown and the carousels stay hidden.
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
            // The spinner is always taken down first, so calling this once per task start does not
            // stack indicators.
            mLoading.hideLoading();
            if (epType == LoadingExceptionType.INITLOADING) {
                mLoading.showLoading();
            } else if (epType == LoadingExceptionType.NODATALOADED) {
                mNoneLoadedTipper.setVisibility(View.VISIBLE);
            } else if (epType == LoadingExceptionType.SERVER_EXCEPTION) {
                mServerExceptionTipper.setVisibility(View.VISIBLE);

                // Moves focus to retry so a remote control can press it straight away.
                mServerExceptionTipper.findViewById(R.id.retry).requestFocus();

            }

        }
    }

    /**
     * Binds freshly built adapters from the subclass to all three carousels, then shows the
     * content and ends the reload.
     */
    public void reload() {
        Log.v(TAG, "reload adapter");
        adapter1 = getAdapter1();
        snap1.setAdapter(adapter1);
        adapter2 = getAdapter2();
        snap2.setAdapter(adapter2);
        adapter3 = getAdapter3();
        snap3.setAdapter(adapter3);

        snap1.invalidate();
        snap2.invalidate();
        snap3.invalidate();

        // Integer.MAX_VALUE / 2 is the middle of the endless range. It maps to data
        // index 0 and leaves room to scroll either way.
        snap1.setSelection(Integer.MAX_VALUE / 2);
        snap2.setSelection(Integer.MAX_VALUE / 2);
        snap3.setSelection(Integer.MAX_VALUE / 2);

        // Clears the spinner, and clears isReloading so the next RELOAD_DATA can run.
        hideLoading();
        isReloading = false;
    }

    /**
     * Starts the three fetches for the current section; without a network it tells the activity
     * instead, and it does nothing while a batch is running or mHasNext is false.
     */
    public void loadData() {

        // The broadcast carries the section name in "sec_name".
        if (!Util.CheckNetwork(main, true)) {
            Log.v(TAG, "net is broken");
            Intent intent = new Intent(MainActivity.NET_BROKEN);
            intent.putExtra("sec_name", mTag.toString());
            main.sendBroadcast(intent);
            return;
        } else if (!mHasNext) {
            Log.v(TAG, "loadData -- !mHasNext return");
            return;
        } else {
            synchronized (mSyncForLoading) {
                // Returns while any of the three tasks is marked as loading. The three flags are
                // then set together, and each task clears only its own flag when it completes.
                if (mArtistLoading || mAlbumLoading || mSongLoading) {
                    Log.v(TAG, "loadData -- mIsLoading return");
                    return;
                } else {
                    // Marks all three busy before any task starts, so a second call made before
                    // they finish returns at the check above.
                    mSongLoading = mAlbumLoading = mArtistLoading = true;
                    mLoadingFail = false;
                }
            }
            // New task objects on each call, since an AsyncTask can be executed only once.
            artistTask = new CoverFlowAsyncTask<Artist>(mTag, DataManager.COLUMN.ARTISTS);
            albumTask = new CoverFlowAsyncTask<Album>(mTag, DataManager.COLUMN.ALBUMS);
            songTask = new CoverFlowAsyncTask<Song>(mTag, DataManager.COLUMN.SONGS);
            artistTask.execute();
            albumTask.execute();
            songTask.execute();

        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Must be called before the fragment is attached, because onAttach passes mTag to the
     * activity.
     */
    public void setContainerViewId(int containerViewId, DataManager.SECTION tag) {
        this.containerViewId = containerViewId;
        mTag = tag;
    }

    /**
     * Gathers the activity, the image helper and a new DataManager before the view is built, since
     * onCreateView starts loading at once.
     */
    public void onAttach(Activity activity) {
        Log.v(TAG, "onAttach Index!" + mTag);
        main = (MainActivity)activity;
        main.setSection(mTag);

        mApp = ((PlayerApplication) main.getApplication());
        mImageUtil = mApp.getImageutil();

        dm = new DataManager(activity, main.getConnectionSource());
    
        super.onAttach(activity);
    }

    abstract void reloadData();

    abstract String[] getTitles();

    abstract CoverFlowAdapter2 getAdapter1();

    abstract CoverFlowAdapter2 getAdapter2();

    abstract CoverFlowAdapter2 getAdapter3();

    abstract void onSnapMoreClick1();

    abstract void onSnapMoreClick2();

    abstract void onSnapMoreClick3();

    String getTitle() {
        return null;
    };

    MakeImageUtil getImageUtil() {
        return mImageUtil;
    }

    /**
     * Fetches one column of a section off the main thread and hands the result to the matching
     * adapter, or shows an error tip.
     */
    public class CoverFlowAsyncTask<T> extends AsyncTask<Void, Void, Object[]> {

        private DataManager.SECTION section;
        private DataManager.COLUMN index;

        public CoverFlowAsyncTask(DataManager.SECTION sct, DataManager.COLUMN index) {
            this.section = sct;
            this.index = index;
        }

        /**
         * Shows the spinner; with three tasks this runs three times, which is harmless because
         * showLoading resets first.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoading(LoadingExceptionType.INITLOADING);
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Object[] doInBackground(Void... params) {
            // Result slots: [0] item count, [1] the list or null, [2] the outcome type.
            Object ret[] = new Object[3];
            // A null result cannot reach onPostExecute, because a cancelled AsyncTask calls
            // onCancelled instead.
            if (isCancelled()) {
                Log.v(TAG, "cancelled:" + section + index);
                return null;
            }
            List<T> dataList = null;
            int count = 0;
            LoadingExceptionType epType = LoadingExceptionType.OK;
            Log.v(TAG, "CoverFlowAsyncTask doInBackground:" + section + index);
            try {
                // Any exception while fetching leaves dataList null and marks the outcome
                // SERVER_EXCEPTION.
                dataList = (List<T>)dm.getDataList(section, index);
            } catch (Exception e) {
                e.printStackTrace();
                epType = LoadingExceptionType.SERVER_EXCEPTION;
            }

            if (dataList != null) {
                count = dataList.size();
            }
            ret[0] = count;
            ret[1] = dataList;
            ret[2] = epType;

            return ret;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void onPostExecute(Object[] result) {
            Log.v(TAG, "CoverFlowAsyncTask onPostExecute:" + section + index);
            List<T> dataList = (List<T>)result[1];
            // Clears only this task's own flag, so the other two may still be running.
            if (index == DataManager.COLUMN.ARTISTS) {

                synchronized (mSyncForLoading) {
                    mArtistLoading = false;
                }
            } else if (index == DataManager.COLUMN.ALBUMS) {
                synchronized (mSyncForLoading) {
                    mAlbumLoading = false;
                }
            } else if (index == DataManager.COLUMN.SONGS) {
                synchronized (mSyncForLoading) {
                    mSongLoading = false;
                }
            }

            // Example: the server answers with an empty list and no exception, so count is 0 and
            // the type is OK, which becomes NODATALOADED and shows mNoneLoadedTipper; a thrown
            // exception instead keeps SERVER_EXCEPTION and shows the retry tip.
            if (dataList == null || dataList.size() == 0) {
                int count = (Integer)result[0];
                LoadingExceptionType epType = (LoadingExceptionType)result[2];
                Log.v(TAG, "count is " + count+"dataList:"+dataList+epType);
                mLoadingFail = true;
                if ((count == 0 || dataList == null || dataList.size() == 0)
                        && epType == LoadingExceptionType.OK) {
                    epType = LoadingExceptionType.NODATALOADED;
                }
                // Returns before touching the adapter and without HIDE_PROGRESS, so the tip stays
                // up.
                showLoading(epType); 
                return;
            }

            if (index == DataManager.COLUMN.ARTISTS) {
                adapter1.setDataList(dataList);
                adapter1.notifyDataSetChanged();
                // getCount is Integer.MAX_VALUE for a non-empty list, so the selection is the
                // middle position 1073741823, which mapToSource turns into data index 0.
                snap1.setSelection(adapter1.getCount() / 2);
            } else if (index == DataManager.COLUMN.ALBUMS) {
                adapter2.setDataList(dataList);
                adapter2.notifyDataSetChanged();
                snap2.setSelection(adapter2.getCount() / 2);
            } else if (index == DataManager.COLUMN.SONGS) {
                adapter3.setDataList(dataList);
                adapter3.notifyDataSetChanged();
                snap3.setSelection(adapter3.getCount() / 2);
            }

            // Sent through mHandler rather than hiding directly, so the all-flags-clear check
            // decides.
            mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
        }

        /**
         * Clears every flag and the failure mark, so the next loadData is not blocked by tasks
         * that will never finish.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            synchronized (mSyncForLoading) {
                mSongLoading = mAlbumLoading = mArtistLoading = false;
                mLoadingFail = false;
            }
        }

    }

    /**
     * Cursor form of the endless-list mapping: it subtracts mid % count from the position and
     * takes the remainder, so the middle position mid gives 0.
     */
    public int mapToSource(int proxyIndex, Cursor cursor) {
        // A null cursor falls through and yields 0 without scheduling a reload.
        if (cursor == null) {

        } else if (cursor.getCount() != 0) {
            // % binds tighter than -, so only the middle value is reduced modulo the count.
            return (proxyIndex - (Integer.MAX_VALUE / 2) % cursor.getCount())
                    % cursor.getCount();
        } else {
            Log.w(TAG, "getCursor().getCount() is 0!!!!");

            // An empty cursor asks for a reload 200 ms later, dropping any pending request first
            // so that repeated calls merge into one.
            mHandler.removeMessages(RELOAD_DATA);
            mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD_DATA),
                    ANIM_DELAY * 2);
        }
        return 0;
    }

    /**
     * Builds the three titled carousels, wires focus, click and selection listeners, and starts
     * loading as the last step.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v(TAG, "onCreateView" + mTag);
        // A rebuilt view begins with no loading state left from the previous view.
        mSongLoading = mAlbumLoading = mArtistLoading = false;
        mLoadingFail = false;
        View view = inflater.inflate(R.layout.content_coverflow_test, null);

        TextView title1 = (TextView)view.findViewById(R.id.title_1);
        TextView title2 = (TextView)view.findViewById(R.id.title_2);
        TextView title3 = (TextView)view.findViewById(R.id.title_3);

        // The subclass must return at least three titles, one per row.
        String[] titles = this.getTitles();

        title1.setText(titles[0]);
        title2.setText(titles[1]);
        title3.setText(titles[2]);
        mScrollView = (MyScrollView)view.findViewById(R.id.musiclist);
        mNoneLoadedTipper = (TextView)view.findViewById(R.id.noneLoadedTipper);
        mServerExceptionTipper = (LinearLayout)view.findViewById(R.id.serverExceptionTipper);
        Button btn = (Button)mServerExceptionTipper.findViewById(R.id.retry);
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry goes through loadData, so it is skipped while any of the three tasks is
                // still loading.
                loadData();
            }
        });

        // Each row pairs a carousel with its play icon and a fresh adapter from the subclass.
        snap1 = (XiamiCoverFlow)view.findViewById(R.id.snap_1);
        playView1 = (ImageView)view.findViewById(R.id.audio_btn_1);
        adapter1 = getAdapter1();
        snap1.setAdapter(adapter1);

        // Also takes touch focus when focused; the third row's listener only toggles its icon.
        snap1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.requestFocusFromTouch();
                    playView1.setVisibility(View.VISIBLE);
                } else {
                    playView1.setVisibility(View.GONE);
                }
            }
        });

        snap2 = (XiamiCoverFlow)view.findViewById(R.id.snap_2);
        playView2 = (ImageView)view.findViewById(R.id.audio_btn_2);
        adapter2 = getAdapter2();
        snap2.setAdapter(adapter2);

        snap2.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    v.requestFocusFromTouch();
                    playView2.setVisibility(View.VISIBLE);
                } else {
                    playView2.setVisibility(View.GONE);
                }
            }
        });

        snap3 = (XiamiCoverFlow)view.findViewById(R.id.snap_3);
        playView3 = (ImageView)view.findViewById(R.id.audio_btn_3);
        adapter3 = getAdapter3();
        snap3.setAdapter(adapter3);

        snap3.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    playView3.setVisibility(View.VISIBLE);
                } else {
                    playView3.setVisibility(View.GONE);
                }
            }
        });

        // Click handlers pass the adapter's list and the raw endless position; the onSnapItemClick
        // methods map it back to a data index.
        snap1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                CoverFlowAdapter2 adapter = (CoverFlowAdapter2)parent
                        .getAdapter();
                onSnapItemClick1(adapter.getDataList(), position);
            }
        });

        snap2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                CoverFlowAdapter2 adapter = (CoverFlowAdapter2)parent
                        .getAdapter();
                onSnapItemClick2(adapter.getDataList(), position);
            }
        });
        snap3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                CoverFlowAdapter2 adapter = (CoverFlowAdapter2)parent
                        .getAdapter();
                onSnapItemClick3(adapter.getDataList(), position);
            }
        });

        // Only the first row reports selection changes to its adapter.
        snap1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                    int position, long id) {
                adapter1.setSelectItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Runs after every listener and adapter is in place, because onPostExecute writes into the
        // adapters.
        loadData();

        return view;

    }

    /**
     * Selects position 3 of the first carousel, gives it focus and remembers its first visible
     * child.
     */
    public void makeFocus() {
        snap1.setSelection(3);
        snap1.requestFocusFromTouch();
        selectItem = snap1.getChildAt(0);
    }

    /**
     * Starts the self-repeating check on snap1 each time the fragment resumes.
     */
    @Override
    public void onResume() {
        handler.sendEmptyMessage(0);
        super.onResume();
    }

    /**
     * Adapter that repeats a data list endlessly: it reports Integer.MAX_VALUE positions and maps
     * each back into the list with mapToSource.
     */
    @SuppressWarnings("rawtypes")
    public class CoverFlowAdapter2<T extends IImagable> extends BaseAdapter {

        /**
         * Raw position last reported by the selection listener.
         */
        private int selectItem;

        /**
         * Starts empty so that getCount is 0 and the carousel shows nothing before data arrives.
         */
        private List<T> mDataList = new ArrayList<T>();

        protected Context mContext;

        LayoutInflater mInflater;
        
        private ImageDownloader mImageLoader;

        /**
         * The context must belong to a PlayerApplication, which supplies the shared image loader.
         */
        public CoverFlowAdapter2(Context context) {
            mContext = context;
            mInflater = LayoutInflater.from(context);

            PlayerApplication app = (PlayerApplication) context.getApplicationContext();
            mImageLoader = app.getImageutil().getImageLoader();
        }

        // Maps a position of the endless list back to an index in the data list
        public int mapToSource(int proxyIndex) {
            // Adds the list size before the last % so the index is never negative. Example with 5
            // items: mid = 1073741823 and mid % 5 = 3, so position mid gives (mid - 3 + 5) % 5 =
            // 0, and mid - 1 gives (1073741824) % 5 = 4, the last item.
            if (mDataList.isEmpty())
                return 0;
            return ((proxyIndex - (Integer.MAX_VALUE / 2)
                    % mDataList.size()) + mDataList.size()) % mDataList.size();
        }

        public List<T> getDataList() {
            return mDataList;
        }

        /**
         * Keeps the given list itself, so clear() later empties that same list.
         */
        public void setDataList(List<T> dataList) {
            mDataList = dataList;
        }

        public void clear() {
            mDataList.clear();
        }

        @Override
        public int getCount() {
            // Integer.MAX_VALUE to simulate infinite list
            return mDataList.isEmpty() ? 0 : Integer.MAX_VALUE;
        }

        /**
         * Returns the item's name rather than the item object.
         */
        public Object getItem(int position) {
            position = mapToSource(position);
            return mDataList.get(position).getItemName();
        }

        /**
         * The raw endless position serves as the id.
         */
        public long getItemId(int position) {

            return position;
        }

        /**
         * Redraws only when the selection really changes, so repeated events on the same item cost
         * nothing.
         */
        public void setSelectItem(int position) {
            if (selectItem != position) {
                selectItem = position;
                notifyDataSetChanged();
            }
        }

        /**
         * Maps the endless position to a data index and reuses views through their ViewHolder tag.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            position = mapToSource(position);
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                
                convertView = mInflater.inflate(R.layout.coverflow_app_item1, null);

                holder.cover = (MyNetworkImageView) convertView.findViewById(R.id.icon2);
                holder.cover.setDefaultImageResId(R.drawable.cover);
                holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);

                holder.name = (ShadowTextView) convertView.findViewById(R.id.item_title);
                holder.playIcon = (ImageView) convertView.findViewById(R.id.item_audio_btn);

                // Every cover cell gets a fixed 190 by 190 size in the carousel.
                convertView.setLayoutParams(new XiamiCoverFlow.LayoutParams(190, 190));
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // The default cover drawable set at inflation is shown until the image loader delivers
            // this URL.
            holder.cover.setImageUrl(mDataList.get(position).getCover(), mImageLoader);
            holder.name.setText(mDataList.get(position).getItemName());

            return convertView;
        }

        private final class ViewHolder {
            public MyNetworkImageView cover;
            public ShadowTextView name;
            public ImageView playIcon;
        }

    }

    /**
     * Callback pair for binding rows from a Cursor.
     */
    interface ViewBinder {

        public Object getItem(Cursor cursor);

        public void bindView(View view, Context context, Cursor cursor);
    }

    /**
     * Same wrap-around mapping as in CoverFlowAdapter2, for a list whose size is given directly.
     */
    public int mapToSource(int proxyIndex, int mSize) {
        if (mSize == 0)
            return 0;
        return ((proxyIndex - (Integer.MAX_VALUE / 2)
                % mSize) + mSize) % mSize;
    }

    <T> void onSnapItemClick1(List<T> dataList, int pos) {
        // An empty list maps to 0 and then fails the isEmpty check, so nothing is started.
        pos = mapToSource(pos, dataList.size());
        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > pos) {
            Intent intent = new Intent(main, ArtistActivity.class);
            // Opens the artist page with the artist's id and name as extras.
            intent.putExtra("artist_id", ((Artist)dataList.get(pos)).getArtistId());
            intent.putExtra("artist_name", ((Artist)dataList.get(pos)).getArtistName());
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + pos);
        }
    }

    <T> void onSnapItemClick2(List<T> dataList, int pos) {
        pos = mapToSource(pos, dataList.size());
        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > pos) {
            Intent intent = new Intent(main, PrePlayActivity.class);
            // Opens the pre-play screen for the chosen album.
            intent.putExtras(PrePlayActivity.makeBundle((Album)dataList.get(pos)));
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + pos);
        }
    }

    <T> void onSnapItemClick3(List<T> dataList, int pos) {
        pos = mapToSource(pos, dataList.size());
        if (checkNetWork() && !dataList.isEmpty() && dataList.size() > pos) {
            Intent intent = new Intent(main, PrePlayActivity.class);
            // Passes the whole song list together with the chosen index, so the pre-play screen
            // gets every song of the row.
            intent.putExtras(PrePlayActivity.makeBundle((List<Song>)dataList,
                    pos));
            startActivity(intent);
        } else {
            Log.v(TAG, "dataList:" + dataList.size() + "pos" + pos);
        }

    }

    /**
     * Adds the fragment under its section tag the first time and just shows it afterwards, then
     * reloads if any row is still empty.
     */
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

        Log.v(TAG, " *****  onTabSelected ***** TAG = " + mTag);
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
        // Null adapters mean the view is not built yet; onCreateView will load then.
        if (adapter1 == null || adapter2 == null || adapter3 == null) {

        } else if (adapter1.getDataList().isEmpty() || adapter2.getDataList().isEmpty() || adapter3.getDataList().isEmpty()) {
            loadData();
        }

    }

    /**
     * Hides the fragment, cancels only those tasks still marked as loading, and clears the loading
     * UI.
     */
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        Log.v(TAG, " *****  onTabUnselected ***** TAG = " + mTag);
        ft.hide(this);
        if (artistTask != null && mArtistLoading) {
            artistTask.cancel(true);
            artistTask = null;
        }
        if (albumTask != null && mAlbumLoading) {
            albumTask.cancel(true);
            albumTask = null;
        }
        if (songTask != null && mSongLoading) {
            songTask.cancel(true);
            songTask = null;
        }
        hideLoading();
    }

    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

    }

    /**
     * Unlike loadData, the broadcast here carries no section name.
     */
    boolean checkNetWork() {
        if (!Util.CheckNetwork(main, true)) {
            main.sendBroadcast(new Intent(MainActivity.NET_BROKEN));
            return false;
        }
        return true;

    }

    /**
     * Reloads when the connection comes back from none while any row is empty; on disconnect it
     * cancels each task that is neither cancelled nor finished.
     */
    @Override
    public void onNetworkChanged(boolean isConnected, NetConnectionType lastType,
            NetConnectionType currentType) {
        if (isConnected && (NetConnectionType.none == lastType) 
                && (adapter1.getDataList().isEmpty() || adapter2.getDataList().isEmpty() || adapter3.getDataList().isEmpty())) {
            Log.v(TAG, "onNetworkChanged -- conne cted -- loadData");
            loadData();
        }
        // Cancelling calls onCancelled, which clears all three flags so the next reconnect can
        // start a new batch.
        if (!isConnected) {
            if (artistTask != null && !artistTask.isCancelled() 
                    && artistTask.getStatus() != AsyncTask.Status.FINISHED) {
                artistTask.cancel(true);
                artistTask = null;
            }
            if (albumTask != null && !albumTask.isCancelled() 
                    && albumTask.getStatus() != AsyncTask.Status.FINISHED) {
                albumTask.cancel(true);
                albumTask = null;
            }   
            if (songTask != null && !songTask.isCancelled() 
                    && songTask.getStatus() != AsyncTask.Status.FINISHED) {
                songTask.cancel(true);
                songTask = null;
            }
        }
    }
}
