/*
 * Shows three coverflow rows of popular artists, albums and songs, each filled by its own ranking
 * API task. loadData checks the network, sets three loading flags under mSyncForLoading and starts
 * the three tasks together. Each task's onPostExecute clears its flag, fills its row's adapter and
 * posts HIDE_PROGRESS to mHandler, which hides the loading view only once all three flags are
 * clear and no row failed. Item clicks map the coverflow's position back to a list index and open
 * an artist or pre-play screen. Tab and network callbacks start a new batch when a row is empty
 * and cancel running tasks.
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
import com.yunos.xiami.data.Song;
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

public class PopFragment extends Fragment implements ActionBar.TabListener ,NetworkManager.INetworkListener{
	private static final String TAG = IndexFragment.class.getSimpleName();

	/**
	 * Section this fragment stands for; set only through setContainerViewId, and while it is null
	 * showLoading and hideLoading do nothing.
	 */
	protected DataManager.SECTION mTag;
	DataManager dm;
	/**
	 * Id of the view the fragment is added into when its tab is selected.
	 */
	protected int containerViewId;
	/**
	 * First child of the first coverflow, stored by makeFocus.
	 */
	View selectItem;

	MainActivity main;
	PlayerApplication mApp;
	MakeImageUtil mImageUtil;

	protected MyScrollView mScrollView;
	protected TextView mNoneLoadedTipper;
	protected LinearLayout mServerExceptionTipper;

	private TvLoadingAlert mLoading;
	private GetArtistsTask mGetArtistsTask;
	private GetAlbumsTask mGetAlbumsTask;
	private GetSongsTask mGetSongsTask;

	private XiamiOAuth mApi;
	/**
	 * One in-flight flag per row; loadData starts a batch only when all three are false, and each
	 * is cleared by its task's onPostExecute or when that task is cancelled here.
	 */
	private boolean mArtistLoading = false;
	private boolean mAlbumLoading = false;
	private boolean mSongLoading = false;
	/**
	 * Set when any row comes back empty or with a server error; while true, HIDE_PROGRESS leaves
	 * the failure view on screen. It is reset only at the start of the next batch in loadData.
	 */
	private boolean mLoadingFail = false;
	/**
	 * Set by a RELOAD_DATA message and cleared by reload, so repeated RELOAD_DATA messages show
	 * the spinner once.
	 */
	private boolean isReloading = false;

	/**
	 * loadData returns early while this is false.
	 */
	private volatile boolean mHasNext = true;
	/**
	 * Lock guarding the check-and-set of the three loading flags.
	 */
	private Object mSyncForLoading = new Object();

	/**
	 * Row 1 holds artists, row 2 albums and row 3 songs; each adapter feeds the coverflow with the
	 * same number.
	 */
	XiamiCoverFlow snap1, snap2, snap3;
	public
	XiamiCoverFlowAdapter adapter1, adapter2, adapter3;
	/**
	 * Row selector used by GetCollectTask to pick which adapter and loading flag it updates: FOLK
	 * the first row, OPERA the second, CHILD the third.
	 */
	public static enum INDEX {FOLK, OPERA, CHILD};

	ImageView playView1, playView2, playView3;
	/**
	 * Row headings, set in onCreateView in row order.
	 */
	public static final String[] titles = {"流行艺人", "流行专辑", "流行歌曲"};

	/**
	 * States showLoading can display: OK shows nothing, INITLOADING the spinner, NODATALOADED the
	 * empty-result text, SERVER_EXCEPTION the retry panel.
	 */
	public enum LoadingExceptionType{OK,INITLOADING,NODATALOADED,SERVER_EXCEPTION};
	/**
	 * Message codes handled by mHandler.
	 */
	public static final int SHOW_PROGRESS=1;
	public static final int HIDE_PROGRESS=2;
	public static final int RESET_ADAPTER=3;
	public static final int RELOAD_DATA=4;
	/**
	 * Returns a new fragment without reading args; setContainerViewId must still be called so mTag
	 * and the container are known.
	 */
	public static PopFragment newInstance(Bundle args) {
		return new PopFragment();
	}

	/**
	 * Shows the rows again and hides the spinner and both tippers; needs onCreateView to have run,
	 * since it uses the views found there.
	 */
	public void hideLoading() {
		Log.v(TAG, "hideLoading:" + mTag);

		if (mTag != null) {
			mScrollView.setVisibility(View.VISIBLE);
			// The alert is created on first use by whichever of showLoading or hideLoading runs
			// first.
			if (mLoading == null)
				mLoading = new TvLoadingAlert(main);

			mLoading.hideLoading();
			mNoneLoadedTipper.setVisibility(View.GONE);
			mServerExceptionTipper.setVisibility(View.GONE);
		}

	}

	/**
	 * Hides the rows, then clears every indicator before showing the one epType asks for, so only
	 * one state is visible at a time.
	 */
	public void showLoading(LoadingExceptionType epType) {
		Log.v(TAG, "showLoading:" + mTag + epType);
		if (mTag != null) {
			mScrollView.setVisibility(View.GONE);
			mNoneLoadedTipper.setVisibility(View.GONE);
			mServerExceptionTipper.setVisibility(View.GONE);

			if (mLoading == null)
				mLoading = new TvLoadingAlert(main);

			mLoading.hideLoading();
			if(epType ==LoadingExceptionType.INITLOADING){
				mLoading.showLoading();
			}else if(epType ==LoadingExceptionType.NODATALOADED){
				mNoneLoadedTipper.setVisibility(View.VISIBLE);
			}else if(epType ==LoadingExceptionType.SERVER_EXCEPTION){
				mServerExceptionTipper.setVisibility(View.VISIBLE);
				// Moves focus onto the retry button so it can be pressed right away.
				mServerExceptionTipper.findViewById(R.id.retry).requestFocus();
			}
		}
	}

	/**
	 * Replaces all three adapters with fresh ones from getAdapter1 to getAdapter3, with no data
	 * list set here, selects position Integer.MAX_VALUE/2 in each row and hides the loading view.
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
		// The middle position is the one mapToSource maps to index 0: with 10 items, 1073741823
		// minus (1073741823 % 10 = 3) is 1073741820, and 1073741820 % 10 is 0.
		snap1.setSelection(Integer.MAX_VALUE/2);
		snap2.setSelection(Integer.MAX_VALUE/2);
		snap3.setSelection(Integer.MAX_VALUE/2);
		hideLoading();
		isReloading = false;
	}

	/**
	 * Starts one batch of the three ranking requests, or returns without starting any.
	 */
	public void loadData() {

		// With no network, broadcasts NET_BROKEN carrying this section's name and starts nothing.
		if (!Util.CheckNetwork(main, true)) {
			Log.v(TAG, "net is broken");
			Intent intent = new Intent(MainActivity.NET_BROKEN);
			intent.putExtra("sec_name", mTag.toString());
			main.sendBroadcast(intent);
			return;
		}
		if (!mHasNext) {
			Log.v(TAG, "loadData -- !mHasNext return");
			return;
		}

		// Check and set share one lock so two callers, such as retry and a tab or network
		// callback, cannot both start a batch; a batch is refused while any row is still loading.
		synchronized(mSyncForLoading) {
			if (mArtistLoading || mAlbumLoading || mSongLoading) {
				Log.v(TAG, "loadData -- mIsLoading return");
				return;
			} else {
				mSongLoading = true;
				mAlbumLoading = true;
				mArtistLoading = true;
				// A new batch forgets the previous failure.
				mLoadingFail = false;
			}
		}
		// Artists and albums ask for type all, songs for music_all; every task uses the OAuth
		// client cached in onCreate, so this must run after onCreate.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("type", "all");
		mGetArtistsTask = new GetArtistsTask(getApi(), params);
		mGetArtistsTask.execute();
		Map<String, Object> params1 = new HashMap<String, Object>();
		params1.put("type", "all");
		mGetAlbumsTask = new GetAlbumsTask(getApi(), params1);
		mGetAlbumsTask.execute();
		Map<String, Object> songparams = new HashMap<String, Object>();
		songparams.put("type", "music_all");
		mGetSongsTask = new GetSongsTask(getApi(), songparams);
		mGetSongsTask.execute();

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Call before the fragment is attached, because onAttach passes mTag to the activity.
	 */
	public void setContainerViewId(int containerViewId, DataManager.SECTION mTag) {
		this.containerViewId = containerViewId;
		this.mTag = mTag;
	}

	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach Index!" + mTag);
		// The host must be a MainActivity, or this cast throws.
		main = (MainActivity) activity;
		main.setSection(mTag);

		mApp = (PlayerApplication) main.getApplication();
		mImageUtil = mApp.getImageutil();
		// A new DataManager is built on each attach.
		dm = new DataManager(activity, main.getConnectionSource());

		super.onAttach(activity);
	}

	private String getTitle() {
		return getString(R.string.sct_pop);
	}

	MakeImageUtil getImageUtil() {
		return mImageUtil;
	}

	/**
	 * Reads the OAuth client from the application object; onCreate caches it in mApi.
	 */
	public XiamiOAuth getApi(Context c) {
		PlayerApplication app = (PlayerApplication) c.getApplicationContext();
		return app.getOAuth();
	}

	/**
	 * Null until onCreate has run.
	 */
	public XiamiOAuth getApi() {
		return mApi;
	}

	/**
	 * Maps a coverflow position to a cursor row, taking the middle position Integer.MAX_VALUE/2 as
	 * row 0. For an empty cursor it returns 0 and schedules RELOAD_DATA after 200 ms, removing any
	 * pending one first so repeated calls leave a single message.
	 */
	public int mapToSource(int proxyIndex, Cursor cursor) {
		if(cursor != null) {
			if(cursor.getCount() != 0)
				return (proxyIndex - Integer.MAX_VALUE/2 % cursor.getCount()) % cursor.getCount();
			else {
				Log.w(TAG, "getCursor().getCount() is 0!!!!");
				mHandler.removeMessages(RELOAD_DATA);
				mHandler.sendMessageDelayed(mHandler.obtainMessage(RELOAD_DATA), 200);
			}
		}
		return 0;

	}

	/**
	 * main is already set here because onAttach runs before onCreate.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		mApi = getApi(main);
		mSongLoading = false;
		mAlbumLoading = false;
		mArtistLoading = false; 
		mLoadingFail = false;
		// Registered here and unregistered in onDestroy, so onNetworkChanged is called for the
		// whole life of the fragment.
		NetworkManager.instance().registerStateChangedListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		NetworkManager.instance().unregisterStateChangedListener(this);
		super.onDestroy();
	}

	/**
	 * Builds the three rows, wires their focus and click listeners and then starts the first load;
	 * loadData comes last because the tasks' onPreExecute calls showLoading, which needs the views
	 * found above.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		Log.v(TAG, "onCreateView" + mTag);
		View view = inflater.inflate(R.layout.content_coverflow_pop, null);
		TextView title1 = (TextView) view.findViewById(R.id.title_1);
		TextView title2 = (TextView) view.findViewById(R.id.title_2);
		TextView title3 = (TextView) view.findViewById(R.id.title_3);
		title1.setText(titles[0]);
		title2.setText(titles[1]);
		title3.setText(titles[2]);

		mScrollView = (MyScrollView) view.findViewById(R.id.musiclist);
		mNoneLoadedTipper = (TextView) view.findViewById(R.id.noneLoadedTipper);;
		mServerExceptionTipper = (LinearLayout) view.findViewById(R.id.serverExceptionTipper);
		Button btn = (Button) mServerExceptionTipper.findViewById(R.id.retry);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry runs the same guarded loadData, so it does nothing while any of the three
				// loads is still running.
				loadData();

			}
		});

		// coverflow 1
		snap1 = (XiamiCoverFlow) view.findViewById(R.id.snap_1);
		playView1 = (ImageView) view.findViewById(R.id.audio_btn_1);
		adapter1 = getAdapter1();
		snap1.setSpacing(50);
		snap1.setAdapter(adapter1);
		// Shows this row's play icon and hides the others; hasFocus is not read, so any focus
		// change on this row, gained or lost, moves the icon here.
		snap1.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				playView1.setVisibility(View.VISIBLE);
				playView2.setVisibility(View.GONE);
				playView3.setVisibility(View.GONE);
			}
		});


		snap2 = (XiamiCoverFlow) view.findViewById(R.id.snap_2);
		playView2 = (ImageView) view.findViewById(R.id.audio_btn_2);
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
		playView3 = (ImageView) view.findViewById(R.id.audio_btn_3);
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


		// Each click handler reads the list from the adapter set on the clicked coverflow, so it
		// also sees adapters set later by reload.
		snap1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
				onSnapItemClick1(adapter.getDataList(), position);
			}

		});

		snap2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
				onSnapItemClick2(adapter.getDataList(), position);
			}

		});

		snap3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter) parent.getAdapter();
				onSnapItemClick3(adapter.getDataList(), position);
			}

		});
		loadData();
		return view;
	}

	/**
	 * Selects the fourth item of the first row, gives that row focus and keeps its first child in
	 * selectItem.
	 */
	public void makeFocus(){
		snap1.setSelection(3);
		snap1.requestFocusFromTouch();
		selectItem = snap1.getChildAt(0);
	}

	@Override
	public void onResume(){
		// Starts the poll in handler; it stops rescheduling once snap1 has a child and does
		// nothing else.
		handler.sendEmptyMessage(0);
		super.onResume();
	}
	// polls until the first coverflow has laid out its children
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(snap1.getChildAt(0) == null)
				handler.sendEmptyMessageDelayed(0, 250);
			super.handleMessage(msg);
		}
	};

	/**
	 * Each row gets an adapter typed to its data, artists, albums and songs in that order; the
	 * casts in the click handlers depend on this order.
	 */
	private XiamiCoverFlowAdapter getAdapter1() {
		return new XiamiCoverFlowAdapter<Artist>(main);
	}

	private XiamiCoverFlowAdapter getAdapter2() {
		return new XiamiCoverFlowAdapter<Album>(main);
	}

	private XiamiCoverFlowAdapter getAdapter3() {
		return new XiamiCoverFlowAdapter<Song>(main);
	}

	/**
	 * Maps a coverflow position to a list index with the middle position Integer.MAX_VALUE/2 as
	 * index 0; adding mSize keeps the result non-negative. With mSize 10, position 2 gives (2 - 3
	 * + 10) % 10 = 9 and position 1073741824 gives 1. Returns 0 when the list is empty.
	 */
	public int mapToSource(int proxyIndex, int mSize) {
		if(mSize != 0)
			return (proxyIndex - Integer.MAX_VALUE/2 % mSize + mSize) % mSize;
		return 0;
	}

	/**
	 * Opens the artist screen with the clicked artist's id and name. The network check runs first,
	 * so a broken network broadcasts NET_BROKEN even for an empty row; an out-of-range index only
	 * logs.
	 */
	@SuppressWarnings("unchecked")
	<T> void onSnapItemClick1(List<T> dataList, int pos) {
		pos = mapToSource(pos, dataList.size());

		if (checkNetWork() && !dataList.isEmpty() && dataList.size() > pos) {
			Intent intent = new Intent(main, ArtistActivity.class);
			intent.putExtra("artist_id", ((Artist)dataList.get(pos)).getArtistId());
			intent.putExtra("artist_name", ((Artist)dataList.get(pos)).getArtistName());
			startActivity(intent);
		}
		else 
			Log.v(TAG, "dataList:" + dataList.size() + "pos" + pos);
	}


	/**
	 * Opens the pre-play screen for the single clicked album, with extras built by
	 * PrePlayActivity.makeBundle.
	 */
	@SuppressWarnings("unchecked")
	<T> void onSnapItemClick2(List<T> dataList, int pos) {
		pos = mapToSource(pos, dataList.size());
		if (checkNetWork() && !dataList.isEmpty() && dataList.size() > pos) {
			Intent intent = new Intent(main, PrePlayActivity.class);
			Album album = (Album) dataList.get(pos);
			intent.putExtras(PrePlayActivity.makeBundle(album));
			startActivity(intent);
		}
		else
			Log.v(TAG, "dataList:" + dataList.size() + "pos" + pos);	
	}



	@SuppressWarnings("unchecked")
	<T> void onSnapItemClick3(List<T> dataList, int pos) {
		pos = mapToSource(pos, dataList.size());
		if (checkNetWork() && !dataList.isEmpty() && dataList.size() > pos) {
			Intent intent = new Intent(main, PrePlayActivity.class);
			// Passes the whole song list together with the clicked index rather than one song.
			intent.putExtras(PrePlayActivity.makeBundle((List<Song>)dataList, pos));
			startActivity(intent);
		}
		else
			Log.v(TAG, "dataList:" + dataList.size() + "pos" + pos);
	}



	


	/**
	 * Adds the fragment under the name of mTag the first time it is missing from the manager, and
	 * otherwise only shows it.
	 */
	@Override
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

		// Adapters are null until onCreateView, which loads by itself; after that, any empty row
		// starts a new batch, which loadData refuses while one is running.
		if (adapter1 != null && adapter2 != null && adapter3 != null) {
			if (adapter1.getDataList().isEmpty() || adapter2.getDataList().isEmpty() || adapter3.getDataList().isEmpty())
				loadData();
		}
	}

	/**
	 * Hides the fragment and cancels every task still loading.
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.v(TAG, " *****  onTabUnselected ***** TAG = " + mTag);
		ft.hide(this);
		// The flag is cleared here because a cancelled task never reaches the flag-clearing code
		// in onPostExecute, so otherwise the next loadData would be refused.
		if(mGetArtistsTask!=null && mArtistLoading){
			mGetArtistsTask.cancel(true);
			mGetArtistsTask=null;
			mArtistLoading = false;
		}
		if(mGetAlbumsTask!=null && mAlbumLoading){
			mGetAlbumsTask.cancel(true);
			mGetAlbumsTask=null;
			mAlbumLoading = false;
		}
		if(mGetSongsTask!=null && mSongLoading){
			mGetSongsTask.cancel(true);
			mGetSongsTask=null;
			mSongLoading = false;
		}
		hideLoading();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	
	/**
	 * Returns whether the network is usable, broadcasting NET_BROKEN without a section name when
	 * it is not.
	 */
	boolean checkNetWork() {
		if (!Util.CheckNetwork(main, true)) {
			main.sendBroadcast(new Intent(MainActivity.NET_BROKEN));
			return false;
		}
		return true;
	}
	
	/**
	 * On reconnecting from no network it loads again when a row is empty; on losing the network it
	 * cancels each task that is neither cancelled nor finished and clears its flag, so the later
	 * load is not refused.
	 */
	@Override
	public void onNetworkChanged(boolean isConnected,
		    NetConnectionType lastNet,
		    NetConnectionType currentNet) {
		if (isConnected == true && NetConnectionType.none == lastNet) {
			// all data already loaded, nothing to do
			if (!(adapter1.getDataList().isEmpty() || adapter2.getDataList().isEmpty() || adapter3.getDataList().isEmpty()))
				return;
			Log.v(TAG, "onNetworkChanged -- conne cted -- loadData");
			loadData();
		}
		if (!isConnected && mGetArtistsTask != null
				&& !mGetArtistsTask.isCancelled() && mGetArtistsTask.getStatus() != AsyncTask.Status.FINISHED){
			mGetArtistsTask.cancel(true);
			mGetArtistsTask = null;
			mArtistLoading = false;
		}
		if (!isConnected && mGetAlbumsTask != null
				&& !mGetAlbumsTask.isCancelled() && mGetAlbumsTask.getStatus() != AsyncTask.Status.FINISHED){
			mGetAlbumsTask.cancel(true);
			mGetAlbumsTask = null;
			mAlbumLoading = false;
		}
		if (!isConnected && mGetSongsTask != null
				&& !mGetSongsTask.isCancelled() && mGetSongsTask.getStatus() != AsyncTask.Status.FINISHED){
			mGetSongsTask.cancel(true);
			mGetSongsTask = null;
			mSongLoading = false;
		}
	}


	/**
	 * Loads the album ranking into the second row.
	 */
	public class GetAlbumsTask extends ApiGetTask<List<Album>>  {
		private LoadingExceptionType epType = LoadingExceptionType.OK;
		public GetAlbumsTask(XiamiOAuth api, Map<String, Object> params) {
			// Responses are cached in the HTTP cache directory for 24*60*60*1000 = 86,400,000 ms,
			// one day; if external storage is missing, the error is printed, enableCache is
			// skipped and the task is still built. getActivity needs the fragment attached here.
			super(api, "Rank.Album", params);
			try {
				File httpcahe=FileUtil.getHttpCacheDir(getActivity());
				enableCache(new FileCacheStore(httpcahe,24*60*60*1000));
			} catch (ExteralStorageException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(LoadingExceptionType.INITLOADING); 
		}

		/**
		 * Turns the albums array into Album objects. An unsuccessful response sets
		 * SERVER_EXCEPTION; null data or a JSON error returns null with epType still OK, which
		 * onPostExecute turns into NODATALOADED.
		 */
		@Override
		protected List<Album> parse(ApiResponse resp) {
			List<Album> list = null;
			if(resp != null && resp.isSuccess()) {
				if(!resp.getData().isJsonNull()) {
					try {
						list = DataManager
								.makeAlbums(
										new JSONObject(resp.getData()
												.toString())
												.getJSONArray("albums"),
												"album_id", "artist_name",
												"artist_id", "album_name",
												"logo", "is_play");

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				this.epType = LoadingExceptionType.SERVER_EXCEPTION;
				Log.e("xiami", resp.getErr());
			}
			return list;
		}

		/**
		 * Does nothing once cancelled; otherwise clears this row's flag, then shows a failure
		 * state or fills the row.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Album> dataList) {
			if (!isCancelled()) {

				synchronized(mSyncForLoading) {
					mAlbumLoading = false;
				}

				// An empty or null list marks the whole batch failed: a server error keeps
				// SERVER_EXCEPTION, any other cause becomes NODATALOADED. Since mLoadingFail stays
				// set until the next loadData, the failure view stays even if the other two rows
				// load.
				if (dataList == null || dataList.size() == 0) {
					int count = 0;
					if(dataList!= null)
						count = dataList.size();
					Log.v(TAG, "count is " + count + "dataList:" + dataList+ this.epType);
					mLoadingFail = true;
					if(count==0 ||dataList == null || dataList.size() == 0){
						if(epType==LoadingExceptionType.OK)
							this.epType=LoadingExceptionType.NODATALOADED;
					}																	
					showLoading(this.epType);
				} else {	
					// Fills the row, centres its selection at half the adapter's count, then asks
					// mHandler to hide the loading view, which happens only after the last of the
					// three rows finishes.
					adapter2.setDataList(dataList);
					adapter2.notifyDataSetChanged();
					snap2.setSelection(adapter2.getCount() / 2);
					mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
				}

			}
		}

		@Override
		protected void onRefreshTokenExpired() {
			
		}

	}

	/**
	 * Loads the artist ranking into the first row the same way GetAlbumsTask loads albums, reading
	 * the artists array.
	 */
	public class GetArtistsTask extends ApiGetTask<List<Artist>>  {
		private LoadingExceptionType epType = LoadingExceptionType.OK;
		public GetArtistsTask(XiamiOAuth api, Map<String, Object> params) {
			super(api, "Rank.Artist", params);
			try {
				File httpcahe=FileUtil.getHttpCacheDir(getActivity());
				enableCache(new FileCacheStore(httpcahe,24*60*60*1000));
			} catch (ExteralStorageException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(LoadingExceptionType.INITLOADING); 
		}

		@Override
		protected List<Artist> parse(ApiResponse resp) {
			List<Artist> list = null;
			if(resp != null && resp.isSuccess()) {
				if(!resp.getData().isJsonNull()) {
					try {
						list = DataManager.makeArtist(
								new JSONObject(resp.getData().toString()).getJSONArray("artists"),
								"artist_id", "artist_name", "logo");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				this.epType=LoadingExceptionType.SERVER_EXCEPTION;
				Log.e("xiami", resp.getErr());
			}
			return list;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Artist> dataList) {
			if (!isCancelled()) {

				synchronized(mSyncForLoading) {
					mArtistLoading = false;
				}

				if (dataList == null || dataList.size() == 0) {
					int count = 0;
					if(dataList!= null)
						count = dataList.size();
					Log.v(TAG, "count is " + count + "dataList:" + dataList+ this.epType);
					mLoadingFail = true;
					// The state becomes NODATALOADED only when parse saw no server error.
					if(count==0 ||dataList == null || dataList.size() == 0){
						if(epType==LoadingExceptionType.OK)
							this.epType=LoadingExceptionType.NODATALOADED;
					}																	
					showLoading(this.epType);
				} else {												
					adapter1.setDataList(dataList);
					adapter1.notifyDataSetChanged();
					snap1.setSelection(adapter1.getCount() / 2);
					mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
				}

			}
		}

		@Override
		protected void onRefreshTokenExpired() {
			
		}

		
	}

	/**
	 * Loads a collect's songs into the row chosen by index and clears that row's loading flag;
	 * otherwise it follows the same flow as the ranking tasks.
	 */
	public class GetCollectTask extends ApiGetTask<List<Song>> {
		private INDEX index;
		private LoadingExceptionType epType ;
		public GetCollectTask(INDEX index, XiamiOAuth api, Map<String, Object> params) {
			super(api, "Collects.detail", params);
			try {
				File httpcahe=FileUtil.getHttpCacheDir(getActivity());
				enableCache(new FileCacheStore(httpcahe,24*60*60*1000));
			} catch (ExteralStorageException e) {
				e.printStackTrace();
			}
			this.index = index;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(LoadingExceptionType.INITLOADING); 
		}

		@Override
		protected List<Song> parse(ApiResponse resp) {
			List<Song> list = null;
			if(resp != null && resp.isSuccess()) {
				if(!resp.getData().isJsonNull()) {
					try {
						list = DataManager.makeSongs( new JSONObject(
								resp.getData().toString()).getJSONArray("songs"), "name", "artist_name",
								"song_id", "listen_file", "lyric", "logo", "album_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				this.epType=LoadingExceptionType.SERVER_EXCEPTION;
				Log.e("xiami", resp.getErr());
			}
			return list;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Song> dataList) {
			if (!isCancelled()) {
				// FOLK, OPERA and CHILD map to the artist, album and song flags and adapters, so
				// this task fills whichever row it was built for.
				if (index == INDEX.FOLK) {
					synchronized(mSyncForLoading) {
						mArtistLoading = false;
					}
				} else if (index == INDEX.OPERA) {
					synchronized(mSyncForLoading) {
						mAlbumLoading = false;
					}
				} else if (index == INDEX.CHILD) {
					synchronized(mSyncForLoading) {
						mSongLoading = false;
					}
				}

				if (dataList == null || dataList.size() == 0) {
					int count = 0;
					if(dataList!= null)
						count = dataList.size();
					Log.v(TAG, "count is " + count + "dataList:" + dataList+ this.epType);
					mLoadingFail = true;
					if(count==0 ||dataList == null || dataList.size() == 0){
						if(epType==LoadingExceptionType.OK)
							this.epType=LoadingExceptionType.NODATALOADED;
					}																	
					showLoading(this.epType);
				} else {
					if (index == INDEX.FOLK) {
						adapter1.setDataList(dataList);
						adapter1.notifyDataSetChanged();
						snap1.setSelection(adapter1.getCount() / 2);

					} else if (index == INDEX.OPERA) {
						adapter2.setDataList(dataList);
						adapter2.notifyDataSetChanged();
						snap2.setSelection(adapter2.getCount() / 2);
					} else if (index == INDEX.CHILD) {
						adapter3.setDataList(dataList);
						adapter3.notifyDataSetChanged();
						snap3.setSelection(adapter3.getCount() / 2);

					}
					mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
				}

			}
		}

		@Override
		protected void onRefreshTokenExpired() {
			
		}

	}

	/**
	 * Loads the song ranking into the third row the same way GetAlbumsTask loads albums, reading
	 * the songs array.
	 */
	public class GetSongsTask extends ApiGetTask<List<Song>> {
		private LoadingExceptionType epType = LoadingExceptionType.OK;
		public GetSongsTask(XiamiOAuth api, Map<String, Object> params) {
			super(api, "Rank.Song", params);
			try {
				File httpcahe=FileUtil.getHttpCacheDir(getActivity());
				enableCache(new FileCacheStore(httpcahe,24*60*60*1000));
			} catch (ExteralStorageException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showLoading(LoadingExceptionType.INITLOADING); 
		}

		@Override
		protected List<Song> parse(ApiResponse resp) {
			List<Song> list = null;
			if(resp != null && resp.isSuccess()) {
				if(!resp.getData().isJsonNull()) {
					try {
						list = DataManager
								.makeSongs(
										new JSONObject(resp.getData()
												.toString())
												.getJSONArray("songs"),
												"name", "artist_name",
												"song_id", "listen_file",
												"lyric", "logo", "album_id");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			} else {
				this.epType=LoadingExceptionType.SERVER_EXCEPTION;
				Log.e("xiami", resp.getErr());
			}
			return list;
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(List<Song> dataList) {
			// Same flow as the other tasks: the song flag is cleared first, so HIDE_PROGRESS can
			// see whether this was the last row.
			if (!isCancelled()) {

				synchronized(mSyncForLoading) {
					mSongLoading = false;
				}

				if (dataList == null || dataList.size() == 0) {
					int count = 0;
					if(dataList!= null)
						count = dataList.size();
					Log.v(TAG, "count is " + count + "dataList:" + dataList + this.epType);
					mLoadingFail = true;
					if(count==0 ||dataList == null || dataList.size() == 0){
						if(epType==LoadingExceptionType.OK)
							this.epType=LoadingExceptionType.NODATALOADED;
					}																	
					showLoading(this.epType);
					return;
				} else {
					adapter3.setDataList(dataList);
					adapter3.notifyDataSetChanged();
					snap3.setSelection(adapter3.getCount() / 2);
					mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
				}

			}
		}

		@Override
		protected void onRefreshTokenExpired() {
			
		}

		

	}
	/**
	 * Handles the progress and reload messages; built with the no-argument Handler constructor, it
	 * runs on the looper of the thread that created the fragment.
	 */
	public
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG, "handleMessage" + msg.what);
			switch (msg.what) {
			case SHOW_PROGRESS:
				showLoading(LoadingExceptionType.INITLOADING);
				break;
			// Each successful task posts this, so only the last one to finish hides the view.
			// Example: albums and songs done but artists still loading, the message only logs; a
			// failed row keeps the failure view.
			case HIDE_PROGRESS:
				if (!mLoadingFail) {
					if (mArtistLoading || mAlbumLoading || mSongLoading ) {
						Log.v(TAG, "still loading");
					} else
						hideLoading();
				} else {
					Log.v(TAG, "loading is failed");
				}
				break;
			// Shows the spinner once per reload; isReloading stays set until reload runs.
			case RELOAD_DATA:
				Log.v(TAG, "reload data");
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
}
