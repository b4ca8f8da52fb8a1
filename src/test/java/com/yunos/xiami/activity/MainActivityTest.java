/*
 * Exercises the launcher activity with the network switched off, so its tabs fetch nothing. The
 * tests cover the five tab titles, the Pop fragment selected at start, the now-playing menu item
 * with and without a current song, the random tab's play button, recreation from saved state, and
 * two launcher instances. All tests share the app's single MusicPlayCtrl. Started activities are
 * only recorded by Robolectric, so the tests build them from the recorded intent when they need to
 * inspect them.
 */
package com.yunos.xiami.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.RunApp;
import com.yunos.xiami.data.Song;

import host.StartApp;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private final Application mApp = RuntimeEnvironment.getApplication();
	/**
	 * The controller belongs to the application, so playback started here is what the activities
	 * see.
	 */
	private final MusicPlayCtrl mCtrl = ((PlayerApplication) mApp).getMusicPlayCtrl();

	@Test
	public void launcherShowsFiveTabsWithPopSelected() throws Exception {
		Activity main = launchOffline();
		ActionBar bar = main.getActionBar();
		// Tab titles in the order the action bar must hold them.
		String[] titles = {"流行", "民歌曲艺", "新碟上架", "电台", "随便听听"};
		assertEquals(titles.length, bar.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], bar.getTabAt(i).getText());
		}
		assertEquals(0, bar.getSelectedNavigationIndex());
		assertEquals("PopFragment",
				main.getFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
	}

	@Test
	public void nowPlayingOpensThePlayerOnTheCurrentSongOrSaysThereIsNone() throws Exception {
		Activity main = launchOffline();
		shadowOf(main).clickMenuItem(R.id.action_now_playing);
		assertEquals("没有正在播放的歌曲", ShadowToast.getTextOfLatestToast());
		// With nothing playing, the item only shows the toast and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());

		// A 60 s song, so it is still the current song when the menu item is clicked.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.wav"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		Song song = new Song();
		song.setSongName("远山");
		song.setFile("/music/a.wav");
		mCtrl.playSongList(Arrays.asList(song), 0);
		shadowOf(main).clickMenuItem(R.id.action_now_playing);
		// Robolectric only records the started intent, so the player is built from it in order to
		// read its title.
		Activity player = Robolectric.buildActivity(PlayActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		assertEquals("远山", ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void theRandomTabsButtonOpensThePlayerOfRecommendedSongs() throws Exception {
		// Media info for every source comes from StartApp.mediaInfo for the rest of this test.
		ShadowMediaPlayer.setMediaInfoProvider(StartApp::mediaInfo);
		Activity main = launchOffline();
		// A radio is set first, so the assertion below shows that random playback turned the radio
		// player off.
		mCtrl.setRadio(1, 11); // a radio played before
		main.getActionBar().selectTab(main.getActionBar().getTabAt(4));
		// Idling completes the tab switch, so ibRandomPlay is in the view tree before the click.
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.ibRandomPlay).performClick();
		Activity player = Robolectric.buildActivity(RandomPlayActivity.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// A recommended song without audio is skipped 5 s after its error.
		RunApp.until(mCtrl::isPlaying, 8000);
		assertTrue(mCtrl.isPlaying());
		assertFalse(mCtrl.isRadioPlayerOn());
		Song song = mCtrl.getCurrentSong();
		assertEquals(song.getSongName(), ((TextView) player.findViewById(R.id.tv_title)).getText().toString());
		// The album line is "专辑  : " followed by the album name. The check needs that exact
		// spacing.
		assertEquals("专辑  : " + song.getAlbumName(), ((TextView) player.findViewById(R.id.title)).getText().toString());
		assertTrue(player.findViewById(R.id.ll_play).isShown());
	}

	@Test
	public void aMainActivityRecreatedWithSavedStateHasItsTabsAgain() throws Exception {
		// recreate() destroys the activity and builds a new one from its saved instance state.
		// Idling then runs the fragment work that was posted.
		Activity main = offlineLauncher().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(5, main.getActionBar().getTabCount());
		assertEquals("PopFragment",
				main.getFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
	}

	@Test
	public void eachMainActivityOpensTheRandomPlayerFromItsOwnRandomTab() throws Exception {
		// Two separate launchers. Each must open the random player from its own tab and its own
		// button.
		for (Activity main : Arrays.asList(launchOffline(), launchOffline())) {
			main.getActionBar().selectTab(main.getActionBar().getTabAt(4));
			shadowOf(Looper.getMainLooper()).idle();
			main.findViewById(R.id.ibRandomPlay).performClick();
			assertEquals(RandomPlayActivity.class.getName(),
					shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	private Activity launchOffline() throws Exception {
		return offlineLauncher().get();
	}

	/** The launcher activity, started offline, so that the tabs fetch nothing. */
	private ActivityController<? extends Activity> offlineLauncher() throws Exception {
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(mApp.getPackageName());
		// The activity is looked up by its launcher intent in the manifest, so the test follows
		// whichever activity is declared as the launcher.
		ResolveInfo launcher = mApp.getPackageManager().resolveActivity(launch, 0);
		return Robolectric.buildActivity(
				Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup();
	}
}
