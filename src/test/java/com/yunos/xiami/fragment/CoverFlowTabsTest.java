/*
 * Drives MainActivity under Robolectric and checks what its cover-flow tabs show after fresh
 * loads, cached replies, refused requests and network changes. Each test builds activities through
 * start, which records their controllers so destroy can end them after the test, and select
 * switches the action bar tab and runs the main looper. Loads run as AsyncTasks on the serial
 * executor, so drain queues a marker behind them and then idles the main looper, letting their
 * results reach the views before rows or noDataTip read them. network swaps the shadow
 * connectivity state and broadcasts the change, and noNetworkToasts counts the toasts that follow.
 */
package com.yunos.xiami.fragment;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PlayerApplication;
import com.google.gson.JsonParser;
import com.yunos.xiami.data.dm.DataManager.SECTION;
import com.yunos.xiami.data.dm.FileCacheStore;
import com.yunos.xiami.view.XiamiCoverFlow;

import fm.xiami.api.ApiResponse;
import fm.xiami.asynctasks.ApiGetTask;
import fm.xiami.oauth.XiamiOAuthTest;
import fm.xiami.util.FileUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import st.com.xiami.R;

/** The cover-flow tabs of MainActivity, loading from the local API server through their tasks. */
@RunWith(RobolectricTestRunner.class)
public class CoverFlowTabsTest {
	/**
	 * First item names the POP tab is expected to show; shared because the same tab is checked
	 * after a fresh load, a cache hit and a retry.
	 */
	private static final List<String> POP = asList("林听风", "风起的地方", "夏日信笺");
	/**
	 * Row ids looked up in this order; a tab with fewer rows leaves later ids unfound and rows
	 * skips them, so FOLK yields three names and CHILDR four.
	 */
	private static final int[] ROWS = {R.id.snap_1, R.id.snap_2, R.id.snap_3, R.id.snap_4, R.id.snap_5};

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Every activity built in the current test; a test that calls start twice leaves two entries
	 * here.
	 */
	private final List<ActivityController<MainActivity>> started = new ArrayList<ActivityController<MainActivity>>();

	@After
	public void destroy() {
		for (ActivityController<MainActivity> main : started) {
			// Each activity is taken down in lifecycle order, pause before stop before destroy.
			main.pause().stop().destroy();
		}
	}

	private Activity start() {
		// setup runs the activity through create, start, resume and visible; idling afterwards
		// runs what those callbacks posted to the main looper.
		started.add(Robolectric.buildActivity(MainActivity.class).setup());
		idle();
		// The activity just built is always the last entry.
		return started.get(started.size() - 1).get();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Activity main, int tab) {
		// Tab index 0 is POP, 1 FOLK, 2 OPERA and 3 CHILDR, as the first test pairs them.
		main.getActionBar().setSelectedNavigationItem(tab);
		idle();
	}

	/** Waits until the AsyncTasks started so far have run, then runs what they posted. */
	private static void drain() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		// The serial executor runs one task at a time in submission order, so the countdown runs
		// only after every task queued before it has done its background work.
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		// The 20 second cap makes a stuck load fail the test rather than hang it.
		assertTrue(done.await(20, TimeUnit.SECONDS));
		// The finished tasks post their results to the main looper, and this idle delivers them
		// before the caller reads the views.
		idle();
	}

	/** The name of the item each row of the tab shows first. */
	private static List<String> rows(Activity main, SECTION tab) throws InterruptedException {
		drain();
		// The fragment is found by a tag equal to the section's toString; the tab must have been
		// selected at least once for the fragment and its view to exist.
		View view = main.getFragmentManager().findFragmentByTag(tab.toString()).getView();
		List<String> names = new ArrayList<String>();
		for (int id : ROWS) {
			XiamiCoverFlow row = (XiamiCoverFlow) view.findViewById(id);
			if (row != null) {
				// String.valueOf turns a null selection into the text null instead of throwing.
				names.add(String.valueOf(row.getSelectedItem()));
			}
		}
		return names;
	}

	private void network(boolean on) {
		// A null active network makes the device look offline; otherwise a connected, available
		// wifi network is reported.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
						true, NetworkInfo.State.CONNECTED)
				: null);
		// The broadcast only queues delivery to the registered receivers; callers idle afterwards
		// to run them.
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The no-network toasts that main showed (its receiver is handed main's base context). */
	private int noNetworkToasts(Activity main) {
		int count = 0;
		// The application shadow records toasts from every context, so each one is filtered by
		// context to count only this activity's.
		for (Toast toast : shadowOf(app).getShownToasts()) {
			TextView text = (TextView) toast.getView();
			// A toast counts if its view belongs to the activity or its base context and its text
			// equals the no-network string.
			if ((text.getContext() == main || text.getContext() == main.getBaseContext())
					&& app.getString(R.string.toast_no_network_connection).equals(text.getText())) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void eachTabShowsItsRowsAndATabLeftWhileLoadingLoadsAgain() throws Exception {
		// The loads wait behind this one, so leaving each tab cancels its load.
		final CountDownLatch gate = new CountDownLatch(1);
		// This blocking runnable holds the serial executor, so every tab load queued during the
		// selects waits until countDown.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				gate.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		Activity main = start();
		// Visiting each tab starts its load, and moving on leaves it while the gate still holds
		// that load.
		select(main, 1);
		select(main, 2);
		select(main, 3);
		select(main, 0);
		// Releasing the gate lets the held loads run after their tabs were left.
		gate.countDown();
		assertEquals(POP, rows(main, SECTION.POP));
		select(main, 1);
		// Reselecting a tab that was left mid-load must start a fresh load.
		assertEquals(asList("风起的地方", "春闺梦", "小星星"), rows(main, SECTION.FOLK));
		select(main, 2);
		assertEquals(asList("风起的地方", "风起的地方", "Northern Lights", "朝の光", "별빛 산책"),
				rows(main, SECTION.OPERA));
		select(main, 3);
		assertEquals(asList("白羊座", "80后", "民谣", "安静"), rows(main, SECTION.CHILDR));
	}

	@Test
	public void aStoredReplyIsServedAgainWithoutARequest() throws Exception {
		// With external storage mounted the HTTP cache directory is usable, so this first load's
		// reply is stored.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(POP, rows(start(), SECTION.POP));
		// From here every request is refused, so only the cache can fill the rows.
		((PlayerApplication) app).getOAuth().setAccessInterface(new WrongSignature());
		assertEquals(POP, rows(start(), SECTION.POP));
	}

	@Test
	public void aStoredEmptyReplyShowsTheNoDataTip() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Written before start, so the tabs' tasks find these replies in the cache.
		FileCacheStore store = new FileCacheStore(FileUtil.getHttpCacheDir(app), ApiGetTask.TIME_MIDDLE);
		// Both payloads are empty, so the tabs must show the no-data tip.
		store.put("Rank.Album?type=all", reply("{\"albums\":[]}"));
		store.put("Radios.info", reply("[]"));
		Activity main = start();
		assertEquals(View.VISIBLE, noDataTip(main, SECTION.POP));
		select(main, 3);
		assertEquals(View.VISIBLE, noDataTip(main, SECTION.CHILDR));
	}

	/**
	 * Drains the pending loads first so the tip's visibility reflects their results.
	 */
	private static int noDataTip(Activity main, SECTION tab) throws InterruptedException {
		drain();
		View view = main.getFragmentManager().findFragmentByTag(tab.toString()).getView();
		return view.findViewById(R.id.noneLoadedTipper).getVisibility();
	}

	private static ApiResponse reply(String data) {
		ApiResponse reply = new ApiResponse();
		// Only the data is set; the reply's other fields keep their defaults.
		reply.setData(JsonParser.parseString(data));
		return reply;
	}

	@Test
	public void aWrongSignatureShowsTheRetryTipAndRetryLoads() throws Exception {
		((PlayerApplication) app).getOAuth().setAccessInterface(new WrongSignature());
		Activity main = start();
		// The view is fetched once and reused after the retry, so the retry must update this same
		// view.
		View view = main.getFragmentManager().findFragmentByTag(SECTION.POP.toString()).getView();
		drain();
		assertEquals(View.VISIBLE, view.findViewById(R.id.serverExceptionTipper).getVisibility());

		((PlayerApplication) app).getOAuth().setAccessInterface(new XiamiOAuthTest.Data());
		view.findViewById(R.id.retry).performClick();
		assertEquals(POP, rows(main, SECTION.POP));
		// After a successful retry the error tip is hidden and the list is visible.
		assertEquals(View.GONE, view.findViewById(R.id.serverExceptionTipper).getVisibility());
		assertEquals(View.VISIBLE, view.findViewById(R.id.musiclist).getVisibility());
	}

	@Test
	public void offlineALoadToastsAndTheTabLoadsWhenTheNetworkReturns() throws Exception {
		// Outside touch mode views can take focus, so the focus check reflects key navigation.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		// The network goes off before the activity starts, so its first load already finds no
		// connection.
		network(false);
		idle();
		Activity main = start();
		// The initial POP load gives exactly one toast.
		assertEquals(1, noNetworkToasts(main));
		// No row can take the focus, so the rows' scroll view holds it; UP is left to the window.
		assertTrue(main.findViewById(R.id.musiclist).isFocused());
		assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP)));
		// New albums shown offline and left again.
		select(main, 2);
		select(main, 0);
		// Going to tab 2 and back to tab 0 adds one toast each, raising the count from 1 to 3.
		assertEquals(3, noNetworkToasts(main));

		// The network's return reloads the POP tab without a retry click.
		network(true);
		idle();
		assertEquals(POP, rows(main, SECTION.POP));
		network(false);
		idle();
		// Going offline again adds one more toast, making 4.
		assertEquals(4, noNetworkToasts(main));
	}

	/** Signs every request with a signature the server does not accept. */
	static class WrongSignature extends XiamiOAuthTest.Data {
		@Override
		public String getSignedData(Context context, String raw) {
			// Appending a character to the raw data before signing yields a signature that does
			// not match the data sent.
			return super.getSignedData(context, raw + "?");
		}
	}
}
