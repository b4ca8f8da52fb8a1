/*
 * Shows three horizontal cover-flow rows of songs, each filled from one fixed collection of the
 * Collects.detail API and opened in PrePlayActivity on click. loadData sets three loading flags
 * under one lock and starts one GetCollectTask per row. Each task clears its own flag, fills its
 * row's adapter, then asks mHandler to hide the spinner. The spinner is hidden only once every
 * flag is clear and no task failed. Tab deselection and network loss cancel unfinished tasks and
 * clear their flags, and tab reselection or reconnection reloads any empty row.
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

public class FunFragment extends Fragment implements ActionBar.TabListener, NetworkManager.INetworkListener{

	/**
	 * Row labels, in the same order as snap1/snap2/snap3 and INDEX FOLK, OPERA, CHILD;
	 * onCreateView writes them into title_1..title_3.
	 */
	public final static String titles[] =  {"民歌金曲", "曲艺小品", "儿童歌曲"};
	private static final String TAG = IndexFragment.class.getSimpleName();
	protected MyScrollView mScrollView;
	XiamiCoverFlow snap1;
	XiamiCoverFlow snap2;
	XiamiCoverFlow snap3;
	private ImageView playView1;
	private ImageView playView2;
	private ImageView playView3;
	private XiamiCoverFlowAdapter adapter1;
	private XiamiCoverFlowAdapter adapter2;
	private XiamiCoverFlowAdapter adapter3;
	/**
	 * Handles to the running requests, kept so tab deselection and network loss can cancel them;
	 * each is set to null once cancelled.
	 */
	private GetCollectTask operaTask;
	private GetCollectTask childTask;
	private GetCollectTask folkTask;
	protected LinearLayout mServerExceptionTipper;
	protected int containerViewId;
	private TvLoadingAlert mLoading;
	
	MainActivity main;
	PlayerApplication mApp;
	MakeImageUtil mImageUtil;
	protected DataManager.SECTION mTag;
	DataManager dm;
	View leaveItem;
	View selectItem;
	private XiamiOAuth mApi;
	protected TextView mNoneLoadedTipper;
	/**
	 * One in-flight flag per row: mArtistLoading follows the FOLK task, mAlbumLoading the OPERA
	 * task and mSongLoading the CHILD task. loadData sets all three, each task clears its own when
	 * it completes, and the cancel paths clear them too.
	 */
	private boolean mArtistLoading = false;
	private boolean mAlbumLoading = false;
	private boolean mSongLoading = false;
	/**
	 * Set when a task ends with no songs; it stops HIDE_PROGRESS from hiding the error page that
	 * task showed, until the next loadData resets it.
	 */
	private boolean mLoadingFail = false;
	private volatile boolean mHasNext = true;
	/**
	 * Guards RELOAD_DATA so repeated empty-cursor retries show the loading screen only once;
	 * reload() clears it.
	 */
	private boolean isReloading = false;
	/**
	 * Lock for the three loading flags in loadData and onPostExecute.
	 */
	private Object mSyncForLoading = new Object();
	
	/**
	 * Message codes for mHandler; each successful task sends HIDE_PROGRESS, and mapToSource sends
	 * RELOAD_DATA on an empty cursor.
	 */
	public static final int SHOW_PROGRESS = 0x1;
	public static final int HIDE_PROGRESS = 0x2;
	public static final int RESET_ADAPTER = 0x3;
	public static final int RELOAD_DATA = 0x4;
	
	
	Thread t;

	/**
	 * 等待snap1的子view出现，未出现时每250ms重新检查一次。
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any message re-arms the check, so the chain started in onResume runs until snap1 has
			// laid out its first child.
			if (snap1.getChildAt(0) == null) {
				handler.sendEmptyMessageDelayed(0, 250);
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * 加载时显示的详细类型。
	 */
	static public enum LoadingExceptionType{
		OK,//加载数据成功
		INITLOADING,//正在请求数据中
		NODATALOADED,//没有数据
		SERVER_EXCEPTION//服务器异常。
	}

	interface ViewBinder {
		/**
		 * 将Cursor中的数据绑定至对应的view中。
		 * @param view the view to bind the data to
		 * @param context the context
		 * @param cursor the Cursor to get the data from
		 */
		void bindView(View view, Context context, Cursor cursor);
		
		Object getItem(Cursor cursor);
	}
	
	public static FunFragment newInstance(Bundle parameters) {
		return new FunFragment();
	}
	
	
	/**
	 * 隐藏loading界面。
	 * 1、显示该群组内的控件。
	 * 2、隐藏该群组内的loading界面。
	 */
	public void hideLoading(){
		Log.v(TAG, "hideLoading:"+mTag);
		// Does nothing until setContainerViewId has supplied a section tag, so calls made before
		// that leave the views untouched.
		if(mTag!=null){
			mScrollView.setVisibility(View.VISIBLE);
			// 隐藏“正在加载中”
			if(mLoading==null){
				mLoading = new TvLoadingAlert(main);
			}
			mLoading.hideLoading();
			// 隐藏异常页面
			mNoneLoadedTipper.setVisibility(View.GONE);
			mServerExceptionTipper.setVisibility(View.GONE);
		}
	}
	
	public void showLoading(LoadingExceptionType epType){
		Log.v(TAG, "showLoading:"+mTag+epType);
		if(mTag!=null){
			//隐藏view，防止数据没加载完，就触发了事件
			mScrollView.setVisibility(View.GONE);
			mNoneLoadedTipper.setVisibility(View.GONE);
			mServerExceptionTipper.setVisibility(View.GONE);
			if(mLoading==null){
				mLoading = new TvLoadingAlert(main);
			}
			mLoading.hideLoading();//看是否还在加载，如果有的话，隐藏，以防出现两个正在加载在一起
			// INITLOADING shows the spinner and NODATALOADED and SERVER_EXCEPTION show their
			// tipper. OK shows nothing, so the scroll view stays hidden until hideLoading runs.
			if(epType==LoadingExceptionType.INITLOADING){
				mLoading.showLoading();
			}else if(epType==LoadingExceptionType.NODATALOADED){
				mNoneLoadedTipper.setVisibility(View.VISIBLE);
			}else if(epType==LoadingExceptionType.SERVER_EXCEPTION){
				mServerExceptionTipper.setVisibility(View.VISIBLE);
				// Moving focus to the retry button lets a remote-control user press it directly;
				// its click runs loadData again.
				mServerExceptionTipper.findViewById(R.id.retry).requestFocus();
			}
		}
	}
	public enum INDEX{
		FOLK,OPERA,CHILD;
	}
	public class GetCollectTask extends ApiGetTask<List<Song>> {
		private LoadingExceptionType epType = LoadingExceptionType.OK;
		private INDEX index;
		/**
		 * Each task requests one collection; the INDEX decides which flag it clears and which row
		 * receives the result.
		 */
		public GetCollectTask(INDEX index,XiamiOAuth api, Map<String, Object> params) {
			super(api, "Collects.detail", params);
			 
			try {
				// Needs the fragment to be attached, since the cache directory is resolved from
				// its activity. If external storage is unavailable, the exception is only printed
				// and the request runs without the file cache.
				File httpcahe = FileUtil.getHttpCacheDir(getActivity());
				// 缓存有效期一天
				enableCache(new FileCacheStore(httpcahe, 86400000L));
			} catch (ExteralStorageException e) {
				e.printStackTrace();
			}
			this.index=index;
		}
		
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each of the three tasks shows the spinner as it starts; showLoading first hides any
			// spinner already up, so only one is on screen.
			showLoading(LoadingExceptionType.INITLOADING);
		}

		@Override
		protected List<Song> parse(ApiResponse resp) {
			List<Song> list = null;
			// There are three outcomes. Success with data gives the parsed song list. Success with
			// JSON-null data, or a JSONException, gives null with epType still OK. A failed or
			// null response gives null with SERVER_EXCEPTION.
			if (resp != null && resp.isSuccess()) {
				if(!resp.getData().isJsonNull()){
				try {
					JSONObject dataObj = new JSONObject(resp.getData().toString());
					// Builds one Song per entry of the songs array, reading the listed keys for
					// name, artist, id, audio file, lyric, cover and album id.
					list = DataManager.makeSongs(dataObj.getJSONArray("songs"),
							"name", "artist_name",
							"song_id", "listen_file",
							"lyric", "logo",
							"album_id");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				}
				
				
			}else {
				epType = LoadingExceptionType.SERVER_EXCEPTION;
				if (resp != null) {
					Log.e("xiami", resp.getErr());
				}
			}
			return list;
		}

		protected void onPostExecute(List<Song> dataList) {
			// A cancelled task skips the UI update; what cancelled it has cleared its loading flag.
			if(!isCancelled()){
				// The flag is cleared under the same lock loadData checks, so a new load can start
				// only after all three tasks have ended or been cancelled.
				if (index == INDEX.FOLK) {
					synchronized (mSyncForLoading) {
						mArtistLoading = false;
					}
				} else if (index == INDEX.OPERA) {
					synchronized (mSyncForLoading) {
						mAlbumLoading = false;
					}
				} else if (index == INDEX.CHILD) {
					synchronized (mSyncForLoading) {
						mSongLoading = false;
					}
				}
				
				// 通知UI显示数据
				if(dataList != null && dataList.size() != 0){
					if(index == INDEX.FOLK){
						adapter1.setDataList(dataList);
						adapter1.notifyDataSetChanged();
						// Starts the cover flow at the middle of the adapter's range so it can
						// scroll both ways; mapToSource turns positions back into list indexes.
						snap1.setSelection(adapter1.getCount()/2);
					}else if(index == INDEX.OPERA){
						adapter2.setDataList(dataList);
						adapter2.notifyDataSetChanged();
						snap2.setSelection(adapter2.getCount()/2);
					}else if(index == INDEX.CHILD){
						adapter3.setDataList(dataList);
						adapter3.notifyDataSetChanged();
						snap3.setSelection(adapter3.getCount()/2);
					}

					// Every successful task asks to hide the spinner, but the handler does so only
					// when all three flags are clear and no task failed, so the last of three
					// successes reveals the rows.
					mHandler.sendMessage(mHandler.obtainMessage(HIDE_PROGRESS));
				}else{
					int size = dataList!=null?dataList.size():0;
					Log.v(TAG, "count is "+ size+"dataList:"+dataList+epType);
					// Marks the whole load as failed so later HIDE_PROGRESS messages from the
					// other tasks keep this error page up.
					mLoadingFail = true;
					// An empty or null list is shown as NODATALOADED unless parse recorded
					// SERVER_EXCEPTION; a JSONException, for example, leaves epType OK and ends
					// here as no data.
					if((size==0||dataList==null||dataList.size()==0)&&epType==LoadingExceptionType.OK){
						epType = LoadingExceptionType.NODATALOADED;
					}
					showLoading(epType);
				}
			}

		}

		@Override
		protected void onRefreshTokenExpired() {

		}


	}
	
	
	
	/**
	 * 重新加载数据
	 */
	public void reload(){
		Log.v(TAG, "reload adapter");
		// Fresh, empty adapters replace the old ones; new songs only arrive through a later
		// loadData.
		adapter1 = getAdapter1();
		snap1.setAdapter(adapter1);
		adapter2 = getAdapter2();
		snap2.setAdapter(adapter2);
		adapter3 = getAdapter3();
		snap3.setAdapter(adapter3);
		
		// 如果已经被prefetch了，需要强制刷新右面的layout,不然还是老的数据。
		snap1.invalidate();
		snap2.invalidate();
		snap3.invalidate();
		
		// Integer.MAX_VALUE / 2 is the position mapToSource treats as index 0, so each row starts
		// on its first item.
		snap1.setSelection(Integer.MAX_VALUE / 2);
		snap2.setSelection(Integer.MAX_VALUE / 2);
		snap3.setSelection(Integer.MAX_VALUE / 2);
		
		// Clearing isReloading lets the next RELOAD_DATA show the loading screen again.
		hideLoading();
		isReloading=false;
	}
	/**
	 * 加载数据
	 */
	public void loadData(){
		// 无网络时通知后台处理
		if(!Util.CheckNetwork(main,true)){
			Log.v(TAG, "net is broken");
			Intent i = new Intent(MainActivity.NET_BROKEN);
			i.putExtra("sec_name", mTag.toString());
			main.sendBroadcast(i);
			return;	
		}
		
		if(!mHasNext){
			Log.v(TAG, "loadData -- !mHasNext return");
			return;
		}
		synchronized (mSyncForLoading) {
			// This returns while any of the three flags is still set, so no request starts
			// beside one that is still running.
			if (mArtistLoading || mAlbumLoading || mSongLoading) {
				Log.v(TAG, "loadData -- mIsLoading return");
				return;
			}
			// All three flags are set together because all three requests start below; each task
			// clears only its own.
			mArtistLoading = true;
			mAlbumLoading = true;
			mSongLoading = true;
			mLoadingFail = false;
		}
		Map<String, Object> params0 = new HashMap<String, Object>();
		// Each row is filled from a fixed collection id: this one feeds the FOLK row, the next one
		// OPERA and the last one CHILD.
		params0.put("id", "6883399");
		 folkTask = new GetCollectTask(INDEX.FOLK, getApi(), params0);
		 folkTask.execute();
		Map<String, Object> params1 = new HashMap<String, Object>();
		params1.put("id", "6883508");
		 operaTask = new GetCollectTask(INDEX.OPERA, getApi(), params1);
		 operaTask.execute();
		Map<String, Object> params2 = new HashMap<String, Object>();
		params2.put("id", "6883211");
		 childTask = new GetCollectTask(INDEX.CHILD, getApi(), params2);
		 childTask.execute();	
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	/**
	 * 设置父自定义view的Id。
	 * @param id
	 */
	public void setContainerViewId(int id, DataManager.SECTION  tag){
		containerViewId=  id;
		mTag = tag;
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.v(TAG, "onAttach Index!"+mTag);
		// The host must be a MainActivity; the section tag is handed to it here, so
		// setContainerViewId should run before the fragment is attached.
		main = (MainActivity)activity;
		main.setSection(mTag);
		mApp = (PlayerApplication)main.getApplication();
		mImageUtil = mApp.getImageutil();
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
	 * Reads the shared OAuth client from the application object, which must be a
	 * PlayerApplication.
	 */
	public XiamiOAuth getApi(Context c) {
		PlayerApplication app = (PlayerApplication) c.getApplicationContext();
		return app.getOAuth();
	}

	/**
	 * Returns the client cached by onCreate, which is null before that runs.
	 */
	public XiamiOAuth getApi() {
		return mApi;
	}
    
    public int mapToSource(int proxyIndex,Cursor cursor) {
		// A null cursor gives 0. With 5 rows, (Integer.MAX_VALUE / 2) % 5 is 3, so position
		// 1073741823 maps to (1073741823 - 3) % 5 = 0.
		if(cursor != null){
			if(cursor.getCount()!=0){
				return (proxyIndex - ((Integer.MAX_VALUE / 2) % cursor.getCount()))
						% cursor.getCount();
			}else{
				// An empty cursor returns 0 and schedules RELOAD_DATA in 200 ms; removing any
				// pending one first keeps at most one queued.
				Log.w(TAG, "getCursor().getCount() is 0!!!!");
				mHandler.removeMessages(RELOAD_DATA);
				mHandler.sendMessageDelayed(
						mHandler.obtainMessage(RELOAD_DATA),
						200);
			}
		}
		return 0;
    	
    }
    public Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			Log.v(TAG,"handleMessage"+msg.what);
			switch (msg.what) {
			case SHOW_PROGRESS:
				showLoading(LoadingExceptionType.INITLOADING);
				break;
			case HIDE_PROGRESS:{
				// Hides the spinner only when no task failed and all three requests have ended;
				// otherwise it just logs.
				if(!mLoadingFail){
					if (!(mArtistLoading || mAlbumLoading || mSongLoading)) {
						hideLoading();
					}else{
						Log.v(TAG,"still loading");
					}
				}else{
					Log.v(TAG,"loading is failed");
				}
				break;
				
			}
			case RELOAD_DATA:{
				Log.v(TAG,"reload data");
				// Shows the loading screen once per reload cycle; isReloading stays set until
				// reload() runs.
				if(!isReloading){
					isReloading = true;
					showLoading(LoadingExceptionType.INITLOADING);
				}
			}
			}
		}
    	
    };
    @Override
	public void onCreate(Bundle savedInstanceState) {
		// main is already set here because onAttach runs before onCreate.
		mApi = getApi(main);
		mSongLoading = false;
		mAlbumLoading = false;
		mArtistLoading = false;
		mLoadingFail = false;
		// Registered here and unregistered in onDestroy, so network callbacks reach the fragment
		// for its whole life, even while its tab is hidden.
		NetworkManager.instance().registerStateChangedListener(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onDestroy() {
		NetworkManager.instance().unregisterStateChangedListener(this);
		super.onDestroy();
	}
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.v(TAG,"onCreateView"+mTag);
		View v = inflater.inflate(R.layout.content_coverflow_fun, null);
		TextView t1 = (TextView) v.findViewById(R.id.title_1);
		TextView t2 = (TextView) v.findViewById(R.id.title_2);
		TextView t3 = (TextView) v.findViewById(R.id.title_3);
		t1.setText(titles[0]);
		t2.setText(titles[1]);
		t3.setText(titles[2]);
		mScrollView = (MyScrollView) v.findViewById(R.id.musiclist);
		// 无数据提示
		mNoneLoadedTipper = (TextView) v.findViewById(R.id.noneLoadedTipper);

		// 服务器异常提示
		mServerExceptionTipper = (LinearLayout) v.findViewById(R.id.serverExceptionTipper);
		Button retryBtn = (Button) mServerExceptionTipper.findViewById(R.id.retry);
		retryBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadData();
			}
		});
		snap1 = (XiamiCoverFlow) v.findViewById(R.id.snap_1);
		playView1 = (ImageView)v.findViewById(R.id.audio_btn_1);
		adapter1=getAdapter1();
		snap1.setSpacing(50);
		snap1.setAdapter(adapter1);
		// Whatever the hasFocus value, this shows only this row's play icon, so the row whose
		// focus changed last decides which icon is visible.
		snap1.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
					playView1.setVisibility(View.VISIBLE);
					playView2.setVisibility(View.GONE);
					playView3.setVisibility(View.GONE);	
			}
		});

		
		snap2 = (XiamiCoverFlow) v.findViewById(R.id.snap_2);
		playView2 = (ImageView)v.findViewById(R.id.audio_btn_2);
		adapter2=getAdapter2();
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
		
		snap3 = (XiamiCoverFlow) v.findViewById(R.id.snap_3);
		playView3 = (ImageView)v.findViewById(R.id.audio_btn_3);
		adapter3=getAdapter3();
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
		// All three rows send clicks through onSnapItemClick3, passing the clicked adapter's list
		// and the raw cover-flow position.
		snap1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
				FunFragment.this.onSnapItemClick3(adapter.getDataList(), position);
			}
		});
		snap2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
				FunFragment.this.onSnapItemClick3(adapter.getDataList(), position);
			}
		});
		snap3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				XiamiCoverFlowAdapter adapter = (XiamiCoverFlowAdapter)parent.getAdapter();
				FunFragment.this.onSnapItemClick3(adapter.getDataList(), position);
			}
		});
		// The first load starts as soon as the views exist.
		loadData();
		return v;

	}
	
	public void makeFocus(){
		// Selects position 3 in the first row, gives it focus and records its first child as
		// selectItem.
		snap1.setSelection(3);
		snap1.requestFocusFromTouch();
		selectItem=snap1.getChildAt(0);
	}
	public void onResume() {
		// Starts the handler's polling chain that waits for snap1's first child.
		handler.sendEmptyMessage(0);
		super.onResume();
	}
	private XiamiCoverFlowAdapter getAdapter1() {
		return new XiamiCoverFlowAdapter<Artist>(main);
	}

	private XiamiCoverFlowAdapter getAdapter2() {
		return new XiamiCoverFlowAdapter<Album>(main);
	}
	private XiamiCoverFlowAdapter getAdapter3(){
		return new XiamiCoverFlowAdapter<Song>(main);
	}

	/**
	 * 将循环列表中的位置映射回数据集中的位置。
	 * 列表初始位置为 Integer.MAX_VALUE / 2，减去其对 mSize 的余数，再 + mSize，并 % mSize。
	 * 
	 * @param proxyIndex 列表中的位置
	 * @param mSize 数据集大小
	 * @return 数据集中的位置，mSize 为0时返回0
	 */
	public int mapToSource(int proxyIndex, int mSize) {
		// % binds tighter than -, so this is (proxyIndex - r + mSize) % mSize with r =
		// (Integer.MAX_VALUE / 2) % mSize. For mSize 5, r is 3, position 1073741823 gives
		// (1073741823 - 3 + 5) % 5 = 0 and position 1073741824 gives 1.
		return mSize != 0 ? (proxyIndex - (Integer.MAX_VALUE / 2) % mSize + mSize) % mSize : 0;
	}

	<T> void onSnapItemClick1(List<T> dataList,int pos){
		// Opens ArtistActivity for the mapped item, whose element must be an Artist.
		int position=mapToSource(pos, dataList.size());
		// checkNetWork runs first, so a missing network broadcasts NET_BROKEN even for an empty
		// list; the size checks keep get(position) in range.
		if (checkNetWork()&&!dataList.isEmpty() && dataList.size() > position) {
			Intent intent = new Intent(main,ArtistActivity.class);
			intent.putExtra("artist_id",((Artist) dataList.get(position)).getArtistId());
			intent.putExtra("artist_name", ((Artist) dataList.get(position)).getArtistName());
			startActivity(intent);
		}else{
			Log.v(TAG, "dataList:"+dataList.size()+"pos"+position);
		}
		
	}
	<T> void onSnapItemClick2(List<T> dataList,int pos){
		int position=mapToSource(pos, dataList.size());
		if (checkNetWork()&&!dataList.isEmpty() && dataList.size() > position) {
			Intent intent = new Intent(main,PrePlayActivity.class);
			// Starts PrePlayActivity with a bundle built from a single Album.
			intent.putExtras(PrePlayActivity.makeBundle((Album) dataList.get(position)));
			startActivity(intent);
		}else{
			Log.v(TAG, "dataList:"+dataList.size()+"pos"+position);
		}
		
	}
	<T> void onSnapItemClick3(List<T> dataList,int pos){
		int position=mapToSource(pos, dataList.size());
		if (checkNetWork()&&!dataList.isEmpty()&& dataList.size() > position) {
			Intent intent = new Intent(main,PrePlayActivity.class);
			// Passes the whole song list with the mapped index so the player starts at the clicked
			// song.
			intent.putExtras(PrePlayActivity.makeBundle((List<Song>)dataList, position));
			startActivity(intent);
		}else{
			Log.v(TAG, "dataList:"+dataList.size()+"pos"+position);
		}
		
	}

	/**
	 * ActionBar Tab 监听。
	 */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.v(TAG, " *****  onTabSelected ***** TAG = " + mTag);
		
		FragmentManager fm=getFragmentManager();
		if(fm!=null){
			// Adds this fragment to the container under its section tag the first time, and only
			// shows it on later selections.
			Fragment f = fm.findFragmentByTag(mTag.toString()); // 查找这个Fragment是否已被加载
			if (f == null) {
				Log.v(TAG, "adddddddddddddddddddddddddddddddddd "+mTag.toString());
				// 因为这个tag里还没有这个fm出来，所以用add方法放进去：
				ft.add(containerViewId, this, mTag.toString());
			} else {
				Log.v(TAG, "showwwwwwwwwwwwwwwwwwwwwwwwwwwwwww "+mTag.toString());
				// already added 因为这个tag里已经有过这个fm了，所以调用show方法恢复之！
				ft.show(this); 
			}
		}else{
			Log.v(TAG, "fm is null "+mTag.toString());
			// Without a FragmentManager it still adds itself through the given transaction.
			ft.add(containerViewId, this, mTag.toString());
		}
		// Reloads when any row is still empty, for example after a failure or after a deselection
		// cancelled a request. The adapters are null before onCreateView, which starts its own
		// load.
		if(adapter1!=null&&adapter2!=null&&adapter3!=null){
			if(adapter1.getDataList().isEmpty()||adapter2.getDataList().isEmpty()||adapter3.getDataList().isEmpty()){
				loadData();
			}
		}
		
	}
	
	/**
	 * ActionBar Tab 监听。
	 */
	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		Log.v(TAG, " *****  onTabUnselected ***** TAG = " + mTag);
		ft.hide(this);
		// Only requests still flagged as loading are cancelled. Clearing their flags lets the next
		// loadData pass its guard, and the cancelled tasks skip the UI update in onPostExecute.
		if (folkTask != null&&mArtistLoading) {
			folkTask.cancel(true);
			folkTask = null;
			mArtistLoading = false;
			
		}
		if(operaTask !=null&&mAlbumLoading){
			operaTask.cancel(true);
			operaTask = null;
			mAlbumLoading = false;
		}
		if(childTask != null&&mSongLoading){
			childTask.cancel(true);
			childTask = null;
			mSongLoading = false;
		}
		hideLoading();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		
	}
	boolean checkNetWork(){
		boolean flag=true;
		// Unlike the broadcast in loadData, this one carries no sec_name extra.
		if(!Util.CheckNetwork(main,true)){
			Intent i = new Intent(MainActivity.NET_BROKEN);
			main.sendBroadcast(i);
			flag = false;
		}
		return flag;
	}


	@Override
	public void onNetworkChanged(boolean isConnect,
			NetConnectionType lastConnType, NetConnectionType connType) {
		// Reloads only on a change from no connection to connected while at least one row is still
		// empty.
		if(isConnect&&NetConnectionType.none==lastConnType&&(adapter1.getDataList().isEmpty()||adapter2.getDataList().isEmpty()||adapter3.getDataList().isEmpty())){
			//预防在选项卡没点击之前无网，然后点了点选项卡，出现“失败，点击重试”，有网时候，该页面自动加载数据。
			//有网时候，自动加载数据，无网时，取消加载
			Log.v(TAG, "onNetworkChanged -- conne cted -- loadData");
			loadData();
		}
		if(!isConnect){
			// On disconnect, cancels each request that is neither finished nor already cancelled
			// and clears its flag, so reconnecting can start a fresh load.
			if (folkTask != null&&!folkTask.isCancelled()&&folkTask.getStatus()!=AsyncTask.Status.FINISHED) {
				folkTask.cancel(true);
				folkTask = null;
				mArtistLoading = false;
			}
			if(operaTask !=null&&!operaTask.isCancelled()&&operaTask.getStatus()!=AsyncTask.Status.FINISHED){
				operaTask.cancel(true);
				operaTask = null;
				mAlbumLoading = false;
			}
			if(childTask != null&&!childTask.isCancelled()&&childTask.getStatus()!=AsyncTask.Status.FINISHED){
				childTask.cancel(true);
				childTask = null;
				mSongLoading = false;
			}
		}
		
	}

}
