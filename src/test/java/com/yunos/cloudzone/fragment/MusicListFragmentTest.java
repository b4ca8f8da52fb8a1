/*
 * Robolectric tests that drive MainActivity's cloud tab through sign-in, listing, playback, the
 * offline dialog and token expiry. openCloudTab attaches a MusicListFragment as the selected tab.
 * listed waits until the container shows a grid of the given type with the expected item count.
 * Loading happens off the main thread, so every check goes through Loopback.await, which keeps the
 * main looper running. The expected counts and titles are those the backend these tests reach
 * answers with: seven audio items, four pictures and three videos.
 */
package com.yunos.cloudzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.aliyun.ams.tyid.TYIDManager;
import com.yunos.cloudzone.activity.LoginActivity;
import com.yunos.cloudzone.conf.G;
import com.yunos.cloudzone.entity.ZoneItem;
import com.yunos.cloudzone.exception.NetworkException;
import com.yunos.cloudzone.service.OffloadService;
import com.yunos.player.client.Constants;
import com.yunos.tv.Loopback;
import com.yunos.xiami.activity.MainActivity;
import com.yunos.xiami.data.dm.DataManager;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.URL;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class MusicListFragmentTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** MainActivity with the cloud tab opened the way it opens its tabs. */
	private MainActivity openCloudTab() throws Exception {
		// setup() takes the activity through create, start and resume, so the action bar exists
		// before the tab is added.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar bar = main.getActionBar();
		MusicListFragment f = MusicListFragment.newInstance(new Bundle());
		// The container and section are set before the tab is added because adding it selected
		// hands the tab to f as its listener at once.
		f.setContainerViewId(R.id.content, DataManager.SECTION.CLOUD);
		bar.addTab(bar.newTab().setText("cloud").setTabListener(f), true);
		// A condition that is already true makes one idle pass of the main looper, which flushes
		// the fragment transaction the tab selection posted.
		Loopback.await(() -> true);
		return main;
	}

	/** The grid shown in the tab's container, once it lists count items. */
	private static <T extends ZoneGridFragment> T listed(MainActivity main, Class<T> type, int count) throws Exception {
		// Both the type and the count are checked: the container may still hold another fragment
		// (for example LoginFragment), and the adapter fills in later.
		Loopback.await(() -> type.isInstance(main.getFragmentManager().findFragmentById(R.id.content))
				&& type.cast(main.getFragmentManager().findFragmentById(R.id.content)).mAdapter.getCount() == count);
		return type.cast(main.getFragmentManager().findFragmentById(R.id.content));
	}

	@Test
	public void signedOutTheAccountAppSignsInAndTheAudioIsListed() throws Exception {
		MainActivity main = openCloudTab();
		LoginFragment login = (LoginFragment) main.getFragmentManager().findFragmentById(R.id.content);
		login.getView().findViewById(R.id.loginbutton).performClick();
		// The login button is expected to start the external account sign-in screen. The intent is
		// popped here so that its "from" extra can be sent back.
		Intent account = shadowOf(app).getNextStartedActivity();
		assertEquals("com.yunos.account.AccountLoginIndex", account.getComponent().getClassName());

		// the account app signs in and tells the app it came from
		TYIDManager.get(app).signIn();
		// The reply carries the "from" value copied from the start intent. This is how the app
		// tells a sign-in it asked for from one started elsewhere.
		app.sendBroadcast(new Intent("com.aliyun.xiaoyunmi.action.AYUN_LOGIN_BROADCAST")
				.putExtra("aliyun_account_login_success", true).putExtra("from", account.getStringExtra("from")));
		AudioGridFragment grid = listed(main, AudioGridFragment.class, 7);
		assertEquals("夏日信笺", ((ZoneItem) grid.mAdapter.getItem(0)).getTitle());
	}

	@Test
	public void aSignInThatAnotherAppStartedLeavesTheSignInScreen() throws Exception {
		MainActivity main = openCloudTab();
		TYIDManager.get(app).signIn();
		// This broadcast has no "from" extra, so the fragment is expected to stay on the sign-in
		// screen.
		app.sendBroadcast(new Intent("com.aliyun.xiaoyunmi.action.AYUN_LOGIN_BROADCAST")
				.putExtra("aliyun_account_login_success", true));
		Loopback.await(() -> true);
		assertTrue(main.getFragmentManager().findFragmentById(R.id.content) instanceof LoginFragment);
	}

	/** Offline, the dialog that an ended activity showed and closed is shown anew in the next one. */
	@Test
	public void theNoNetworkDialogShowsInTheActivityThatMetTheFailure() throws Exception {
		// A null active network makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
		new NetworkException(new ConnectException()).handle(first.get());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		first.pause().stop().destroy();
		MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
		new NetworkException(new ConnectException()).handle(second);
		// Equal window tokens show that the dialog is attached to the second activity's window and
		// not to the destroyed first one.
		assertSame(second.getWindow().getAttributes().token,
				ShadowDialog.getLatestDialog().getWindow().getAttributes().token);
	}

	@Test
	public void aClickedSongGoesWithItsListToThePlayer() throws Exception {
		TYIDManager.get(app).signIn();
		AudioGridFragment grid = listed(openCloudTab(), AudioGridFragment.class, 7);
		// Clicks position 2 (id 2) with no view. The song at index 2 is expected to be the one
		// passed to the player.
		grid.mGridView.performItemClick(null, 2, 2);

		// The click starts OffloadService. Robolectric only records the start, so the test builds
		// the service from that intent and runs it here.
		Robolectric.buildIntentService(OffloadService.class, shadowOf(app).getNextStartedService()).create()
				.handleIntent();
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(Constants.MUSIC_PLAYER_ACTION, player.getAction());
		assertEquals(2, player.getIntExtra(Constants.Parameter.PLAY_INDEX, -1));
		ArrayList<ContentValues> list = player.getParcelableArrayListExtra(Constants.Parameter.PLAY_LIST);
		assertEquals(7, list.size());
		assertEquals("风起的地方", list.get(2).getAsString(Constants.PlayListContent.TITLE));
		// The play URI is fetched over HTTP, and its first four bytes must be the RIFF header.
		try (InputStream in = new URL(player.getDataString()).openStream()) {
			assertEquals("RIFF", new String(in.readNBytes(4), "US-ASCII"));
		}
	}

	@Test
	public void pictureAndVideoGridsListTheirsWithThumbnails() throws Exception {
		// The token is cleared before these grids load.
		G.setToken(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] firsts = {"海边日落.jpg", "生日聚会.mp4"};
		ZoneGridFragment[] grids = {new ImageGridFragment(), new VideoGridFragment()};
		for (int i = 0; i < grids.length; i++) {
			main.getFragmentManager().beginTransaction().replace(R.id.content, grids[i]).commit();
			// 4 - i expects four pictures when i is 0 and three videos when i is 1.
			ZoneGridFragment grid = listed(main, grids[i].getClass(), 4 - i);
			assertEquals(firsts[i], ((ZoneItem) grid.mAdapter.getItem(0)).getTitle());
			// Waits until the first cell's thumbnail has loaded into a BitmapDrawable, not just
			// until the titles are listed.
			Loopback.await(() -> grid.mGridView.getChildCount() > 0 && ((ImageView) grid.mGridView.getChildAt(0)
					.findViewById(R.id.video_img)).getDrawable() instanceof BitmapDrawable);
		}
	}

	@Test
	public void aRefusedTokenLogsOutToTheSignInScreen() throws Exception {
		TYIDManager.get(app).signIn();
		MainActivity main = openCloudTab();
		AudioGridFragment grid = listed(main, AudioGridFragment.class, 7);
		// The grid is already listed under a valid sign-in. The next refresh runs with a token the
		// server is expected to refuse.
		G.setToken("expired");
		grid.requestRefresh();

		// A refused token must end the activity, show the invalid-token toast, open LoginActivity
		// and clear the stored token.
		Loopback.await(main::isFinishing);
		assertEquals(app.getString(R.string.toast_token_invalid), ShadowToast.getTextOfLatestToast());
		assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(G.getToken());
	}
}
