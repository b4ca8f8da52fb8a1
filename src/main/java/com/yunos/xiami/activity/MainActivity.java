/*
 * Main screen: builds five action-bar tabs whose tab listeners are section fragments, each given
 * R.id.content and a DataManager section to draw into. onCreate sets up TBS statistics, registers
 * for network changes and six broadcast actions, sends a new-application broadcast, then builds
 * the tabs. onDestroy undoes these, closes the database connection source and resets the player
 * controller. Close-progress and reload broadcasts act on the fragment tagged with the current
 * section name, which callers set through setSection. replaceContent swaps the content fragment
 * and pushes it on the back stack.
 */
package com.yunos.xiami.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.j256.ormlite.android.AndroidConnectionSource;
import com.taobao.statistic.TBS;
import com.umeng.analytics.MobclickAgent;
import com.yunos.tv.network.NetConnectionType;
import com.yunos.tv.network.NetworkManager;
import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.Util;
import com.yunos.xiami.data.dm.DataManager;
import com.yunos.xiami.fragment.FunFragment;
import com.yunos.xiami.fragment.IndexFragment;
import com.yunos.xiami.fragment.NewAlbumFragment;
import com.yunos.xiami.fragment.PopFragment;
import com.yunos.xiami.fragment.RadioFragment;
import com.yunos.xiami.fragment.RandomPlayFragment;
import com.yunos.xiami.view.BigToast;

import st.com.xiami.R;

public class MainActivity extends Activity implements NetworkManager.INetworkListener{
	private static final String TAG = MainActivity.class.getSimpleName();

	public static final String PREFERENCE_NAME = "com.yunos.xiami";
	public static final String INDEX = "index";
	/**
	 * Tab indices compared in setupActionBar; the tab whose index equals the one passed in is
	 * selected when added. INDEX_RANDOM is never compared, so the random tab never starts
	 * selected.
	 */
	public static final int INDEX_SEARCH = 0;
	public static final int INDEX_POP = 1;
	public static final int INDEX_DEFAULT = INDEX_POP;
	public static final int INDEX_FOLK = 2;
	public static final int INDEX_OPERA = 3;
	public static final int INDEX_CHILDREN = 4;
	public static final int INDEX_RANDOM = 5;
	public static final String SHOW_PROGRESSD = "com.xiami.show_progress";
	public static final String CLOSE_PROGRESSD = "com.xiami.close_progress";
	public static final String RELOAD = "com.xiami.reload";
	public static final String REFRESH = "com.xiami.refresh_fragment";
	public static final String NET_BROKEN = "com.xiami.net_broken";
	public static final String CLICK_HOME = "com.letv.ytl.home";

	public static final String TAG_POP = "TAG_POP";
	public static final String TAG_FOLK = "TAG_FOLK";
	public static final String TAG_OPERA = "TAG_OPERA";
	public static final String TAG_CHILDREN = "TAG_CHILDREN";
	public static final String TAG_RANDOM = "TAG_RANDOM";
	public static final String TAG_CLOUDZONE = "TAG_CLOUDZONE";

	private MusicPlayCtrl musicPlayCtrl;
	ProgressDialog pd;

	Fragment cF = null;
	/**
	 * Current section, null until setSection is called; its name is the fragment tag the receiver
	 * looks up.
	 */
	DataManager.SECTION sct = null;
	private boolean isForceDestroy = true;
	/**
	 * True between onResume and onPause; onNetworkChanged toasts only while it is true, so a
	 * connection lost in the background shows nothing.
	 */
	private boolean mIsRunning = false;
	long time = 0L;

	@Override
	public void onCreate(Bundle savedInstanceState) {	
		// No saved state goes to super: the tab fragments get their sections from setupActionBar
		// and cannot be restored without them, so the tabs are built anew below.
		super.onCreate(null);
		setContentView(R.layout.main);
		TBS.setEnvironment(getApplicationContext());
		TBS.setKey("YOUR_APP_KEY", "YOUR_APP_SECRET");
		// The channel comes from the manifest meta-data key UMENG_CHANNEL; getMetaString gives an
		// empty string if the lookup fails or there is no meta-data, and null if the key is
		// absent.
		TBS.setChannel(getMetaString(MainActivity.this, "UMENG_CHANNEL"));
		TBS.init();

		// Paired with the unregister call in onDestroy; until then the manager holds this activity
		// as a listener.
		NetworkManager.instance().registerStateChangedListener(this);

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(REFRESH);
		iFilter.addAction(SHOW_PROGRESSD);
		iFilter.addAction(CLOSE_PROGRESSD);
		iFilter.addAction(CLICK_HOME);
		iFilter.addAction(NET_BROKEN);
		iFilter.addAction(RELOAD);
		registerReceiver(mReceiver, iFilter);

		// Fixed to the pop tab, so addTab selects only the pop tab at start.
		int index = INDEX_DEFAULT;

		// One empty bundle is shared as arguments by the first four tab fragments; the random tab
		// gets null.
		Bundle params = new Bundle();
		musicPlayCtrl = ((PlayerApplication) getApplicationContext()).getMusicPlayCtrl();

		sendBroadcast(new Intent("com.xiami.new_application"));
		// Tabs are built only when the layout has the content container, also when recreated.
		if (findViewById(R.id.content) != null) {
			setupActionBar(index, params);
		}
	}


	/**
	 * 获取数据库实例
	 * 
	 */
	public AndroidConnectionSource getConnectionSource() {
		return PlayerApplication.getAndroidConnectionSource();
	}

	/**
	 * Each fragment is both tab content and its own TabListener, so tab switching is done by the
	 * fragments using the container id and section set here.
	 */
	private void setupActionBar(int index, Bundle b) {
		ActionBar actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setLogo(R.drawable.xiami_logo);

		// Actionbar Tab.
		ActionBar.Tab tab = actionBar.newTab().setText(R.string.sct_pop);
		PopFragment pf = PopFragment.newInstance(b);
		pf.setContainerViewId(R.id.content, DataManager.SECTION.POP);
		tab.setTabListener(pf);
		actionBar.addTab(tab, index == INDEX_POP);

		// Actionbar Tab.
		tab = actionBar.newTab().setText(R.string.sct_folk);
		FunFragment ff = FunFragment.newInstance(b);
		ff.setContainerViewId(R.id.content, DataManager.SECTION.FOLK);
		tab.setTabListener(ff);
		actionBar.addTab(tab, index == INDEX_FOLK);

		// Actionbar Tab.
		tab = actionBar.newTab().setText(R.string.sct_new_album);
		NewAlbumFragment opf = NewAlbumFragment.newInstance(b);
		// The new-album tab is keyed to the OPERA section and selected by INDEX_OPERA.
		opf.setContainerViewId(R.id.content, DataManager.SECTION.OPERA);
		tab.setTabListener(opf);
		actionBar.addTab(tab, index == INDEX_OPERA);

		// Actionbar Tab.
		tab = actionBar.newTab().setText(R.string.sct_radio);
		RadioFragment rf = RadioFragment.newInstance(b);
		// The radio tab uses the CHILDR section and is selected by INDEX_CHILDREN.
		rf.setContainerViewId(R.id.content, DataManager.SECTION.CHILDR);
		tab.setTabListener(rf);
		actionBar.addTab(tab, index == INDEX_CHILDREN);

		// Actionbar Tab.
		tab = actionBar.newTab().setText(R.string.sct_rand);
		RandomPlayFragment rpf = RandomPlayFragment.newInstance(null);
		rpf.setContainerViewId(R.id.content, DataManager.SECTION.RAND);
		tab.setTabListener(rpf);
		// Added unselected whatever index is passed.
		actionBar.addTab(tab, false);

	}

	protected void onStart() {
		super.onStart();
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		isForceDestroy = true;
		mIsRunning = true;
		super.onResume();
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		mIsRunning = false;
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		TBS.uninit();
		Log.d("pj", "main onDestroy");
		mIsRunning = false;
		unregisterReceiver(mReceiver);
		// Closes the database connection source obtained from PlayerApplication, the one
		// getConnectionSource hands out.
		PlayerApplication.getAndroidConnectionSource().close();
		NetworkManager.instance().unregisterStateChangedListener(this);
		// Resets the controller taken from PlayerApplication in onCreate.
		musicPlayCtrl.reset();
		super.onDestroy();

	}

	@Override
	public void onBackPressed() {
		// Back sends the whole task to the background instead of finishing it. Back therefore
		// never runs onDestroy's cleanup and never pops the entries replaceContent pushed.
		moveTaskToBack(true);
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("TEST", "onReceive " + intent.getAction());
			String action = intent.getAction();
			if (SHOW_PROGRESSD.equals(action)) {
			} else if (CLOSE_PROGRESSD.equals(action)) {
				// The fragment is found by the current section's name, so sct must have been set
				// through setSection. Only a section index (IndexFragment) shows the section data;
				// the tabs' own fragments load theirs themselves.
				Fragment indexfrag = getFragmentManager().findFragmentByTag(sct.toString());
				if (indexfrag instanceof IndexFragment) {
					((IndexFragment) indexfrag).hideLoading();
				}
			} else if (RELOAD.equals(action)) {
				Fragment indexfrag = getFragmentManager().findFragmentByTag(sct.toString());
				if (indexfrag instanceof IndexFragment) {
					((IndexFragment) indexfrag).reload();
				}
			} else if (REFRESH.equals(action)) {
			} else if (NET_BROKEN.equals(action)) {
	            // A NET_BROKEN broadcast toasts only when Util.CheckNetwork returns false.
	            if (!Util.CheckNetwork(context, true)) {
	                Log.v(TAG, "NET_BROKEN show net dialog!");
	                BigToast.showBigToast(context, getString(R.string.toast_no_network_connection), Toast.LENGTH_LONG);
	            }
			} else if (CLICK_HOME.equals(action)) {
			}
		}

	};

	/**
	 * The section's toString is the tag the receiver searches for, so its fragment must have been
	 * added under that same tag.
	 */
	public void setSection(DataManager.SECTION v) {
		sct = v;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onSearchRequested() {
	    // Returning true without starting a search consumes the request, so no search UI opens.
	    return true;
	}

	/**
	 * fname is both the fragment class to instantiate and the back-stack entry name; data becomes
	 * the fragment's arguments and may be null.
	 */
	public void replaceContent(String fname, Bundle data) {
		Fragment f = Fragment.instantiate(this, fname, data);
		replaceContent(f, fname);
	}

	public void replaceContent(String fname) {
		replaceContent(fname, null);
	}

	/**
	 * replace removes whatever fragment sits in R.id.content, and addToBackStack lets a later pop
	 * of the stack reverse this transaction.
	 */
	void replaceContent(Fragment content, String stackName) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.replace(R.id.content, content);
		ft.addToBackStack(stackName);
		ft.commit();
	}

	@Override
	public void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType) {
        if (!isConnected && mIsRunning) {
            Log.v(TAG, "show net dialog!");
            BigToast.showBigToast(this,getString(R.string.toast_no_network_connection), Toast.LENGTH_LONG);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_activity, menu);
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_now_playing:
			// Opens the player only when a current song exists; otherwise a short toast says
			// nothing is playing.
			if(musicPlayCtrl.getCurrentSong()!=null){
				Intent intent = new Intent(this, PlayActivity.class);
				intent.putExtra(PlayActivity.KEY_FROM_NOWPLAYING, true);
				startActivity(intent);
			}else{
				Toast.makeText(this, "没有正在播放的歌曲", Toast.LENGTH_SHORT).show();
			}
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
	  /**
	   * Reads one string from the application's manifest meta-data. Returns "" when the package
	   * lookup fails or no meta-data bundle exists, and null when the bundle lacks the key.
	   */
	  public static String getMetaString(Context ctx, String name) {
		  String res = "";
	        try {
	            ApplicationInfo appInfo = ctx.getPackageManager()
	                    .getApplicationInfo(ctx.getPackageName(),
	                            PackageManager.GET_META_DATA);
	            Bundle bundle = appInfo.metaData;
	            if (bundle != null) // null when the manifest declares no meta-data
	            	res = bundle.getString(name);
	        } catch (PackageManager.NameNotFoundException e) {
	            e.printStackTrace();
	        }
	        return res;
	    }

}
