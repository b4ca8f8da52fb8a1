/*
 * Tests the keypad search of SearchFragment2 inside MainActivity: typing through the key grid and
 * the space, delete and clear buttons, the four screen states that must show one at a time,
 * opening PrePlayActivity from a result, searching again after a lost connection returns, and key
 * size on an xhdpi screen. setUp adds the fragment as a selected action bar tab and keeps its root
 * view in mScreen. type presses a key, checks the text and that loading shows first, then waits
 * for the expected state; assertShown checks that state is the only visible one.
 */
package com.yunos.xiami.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.activity.PrePlayActivity;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.data.dm.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class SearchFragment2Test {
	private View mScreen;

	private MainActivity mMain;

	/** Opens the keypad search as MainActivity opens its tabs. */
	@Before
	public void setUp() {
		// Used by the tests to start activities and to read the connectivity service.
		mMain = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = mMain.getActionBar();
		SearchFragment2 search = new SearchFragment2();
		search.setContainerViewId(R.id.content, DataManager.SECTION.SEARCH);
		// Passing true selects the tab so the fragment attaches itself to R.id.content.
		bar.addTab(bar.newTab().setText(R.string.search).setTabListener(search), true);
		// Idling commits the fragment transaction; without it getView would still be null.
		shadowOf(Looper.getMainLooper()).idle();
		mScreen = search.getView();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void theKeypadTypesAndTheResultsFollowTheText() throws Exception {
		// Before any typing only the example state shows.
		assertShown(R.id.layout_search_example);

		GridView keys = (GridView) mScreen.findViewById(R.id.gridview_search_words);
		// The key is clicked by position; index 16 holds the letter Q.
		assertEquals("Q", ((TextView) keys.getChildAt(16)).getText());
		type(() -> keys.performItemClick(keys.getChildAt(16), 16, 16), "Q", R.id.layout_search_content);
		// A song and the other song of its album have a Q.
		assertEquals("2", ((TextView) mScreen.findViewById(R.id.tv_result_count)).getText());
		assertEquals(View.VISIBLE, mScreen.findViewById(R.id.layout_search_grid).getVisibility());
		GridView results = (GridView) mScreen.findViewById(R.id.gridview_search_result);
		// The result grid creates its children during layout, so the test waits for both cells.
		Loopback.await(() -> results.getChildCount() == 2);
		assertEquals("Quiet Rooms", ((TextView) results.getChildAt(0).findViewById(R.id.audio_tv)).getText());
		// Clicks the second result, position 1.
		results.performItemClick(results.getChildAt(1), 1, 1);
		Intent preplay = shadowOf(mMain).getNextStartedActivity();
		assertEquals(PrePlayActivity.class.getName(), preplay.getComponent().getClassName());
		// pos carries the clicked position and songs the whole result list, so entry 1 is the
		// clicked song.
		assertEquals(1, preplay.getIntExtra("pos", -1));
		assertEquals(((TextView) results.getChildAt(1).findViewById(R.id.audio_tv)).getText(),
				((List<Song>) preplay.getSerializableExtra("songs")).get(1).getSongName());

		// Space is appended and the search still finds results.
		type(() -> mScreen.findViewById(R.id.btn_space).performClick(), "Q ", R.id.layout_search_content);
		// Key 25 adds a Z; the text with Z matches nothing, so the no-data state shows.
		type(() -> keys.performItemClick(keys.getChildAt(25), 25, 25), "Q Z", R.id.layout_search_nodata);
		// Delete removes only the last character, bringing back the text with results.
		type(() -> mScreen.findViewById(R.id.btn_delete).performClick(), "Q ", R.id.layout_search_content);
		// Clear empties the box and returns to the example state.
		mScreen.findViewById(R.id.btn_clear).performClick();
		assertEquals("", ((TextView) mScreen.findViewById(R.id.et_key)).getText().toString());
		assertShown(R.id.layout_search_example);
	}

	@Test
	public void aLostConnectionStopsTheSearchAndItsReturnSearchesAgain() throws Exception {
		// The search that the key starts waits until the connection is gone.
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask is collected into held instead of running, so the search can be run by
		// hand after the connection is gone.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		GridView keys = (GridView) mScreen.findViewById(R.id.gridview_search_words);
		keys.performItemClick(keys.getChildAt(16), 16, 16);
		// The first held runnable is the search the key press started.
		Runnable search = held.get(0);
		network(null);
		// Run offline, the search leaves the screen in the loading state.
		search.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertShown(R.id.layout_search_loading);

		// The default executor is restored so the search that follows the reconnect runs normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		network(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
				true, NetworkInfo.State.CONNECTED));
		// The reconnect broadcast makes the fragment search again; the test waits for the content
		// state with two results.
		Loopback.await(() -> mScreen.findViewById(R.id.layout_search_content).getVisibility() == View.VISIBLE);
		assertEquals("2", ((TextView) mScreen.findViewById(R.id.tv_result_count)).getText());
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void aKeyIsItsDimenWideOnADenseScreen() {
		View key = ((GridView) mScreen.findViewById(R.id.gridview_search_words)).getChildAt(0);
		int size = mMain.getResources().getDimensionPixelSize(R.dimen.search_input_word_width);
		// The dimen resolves to 96 pixels at this density, and each key's width and height must
		// both equal it.
		assertEquals(96, size);
		assertEquals(size, key.getLayoutParams().width);
		assertEquals(size, key.getLayoutParams().height);
	}

	private void network(NetworkInfo info) {
		// A null info makes the device look offline.
		shadowOf((ConnectivityManager) mMain.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		mMain.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Runs the receivers the broadcast queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A key that changes the text to text: the search runs, then its state shows. */
	private void type(Runnable key, String text, int state) throws InterruptedException {
		// The key press both changes the text and starts a search.
		key.run();
		assertEquals(text, ((TextView) mScreen.findViewById(R.id.et_key)).getText().toString());
		// Loading must show at once, before the search returns.
		assertShown(R.id.layout_search_loading);
		Loopback.await(() -> mScreen.findViewById(state).getVisibility() == View.VISIBLE);
		assertShown(state);
	}

	/** The state shown, alone of the four. */
	private void assertShown(int state) {
		// The four states of the search screen; exactly one must be visible and the others gone.
		for (int id : new int[] {R.id.layout_search_example, R.id.layout_search_nodata,
				R.id.layout_search_content, R.id.layout_search_loading}) {
			assertEquals(id == state ? View.VISIBLE : View.GONE, mScreen.findViewById(id).getVisibility());
		}
	}
}
