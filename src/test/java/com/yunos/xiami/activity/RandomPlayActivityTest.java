/*
 * Drives RandomPlayActivity with media info from StartApp and the app's shared MusicPlayCtrl. One
 * test checks that, once playing, exactly one main-looper message of each update kind is queued.
 * The other checks that a song prepared after the screen was stopped starts playing only when the
 * screen comes back.
 */
package com.yunos.xiami.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.RunApp;

import host.StartApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class RandomPlayActivityTest {
	private final MusicPlayCtrl mCtrl = ((PlayerApplication) RuntimeEnvironment.getApplication()).getMusicPlayCtrl();

	@Before
	public void servedAudio() {
		// Media info for every source comes from StartApp.
		ShadowMediaPlayer.setMediaInfoProvider(StartApp::mediaInfo);
	}

	@Test
	public void theRecommendedSongPlaysWithOneUpdateLoopOfEachKind() throws Exception {
		// setup() runs create, start and resume, which starts the recommended playback.
		RandomPlayActivity player = Robolectric.buildActivity(RandomPlayActivity.class).setup().get();
		// A recommended song without audio is skipped 5 s after its error.
		RunApp.until(mCtrl::isPlaying, 8000);
		shadowOf(Looper.getMainLooper()).idle();
		// One queued message of each kind. More would mean duplicate update loops.
		assertEquals(1, RunApp.queued(player.mHandler, 1));
		assertEquals(1, RunApp.queued(player.mHandler, 2));
	}

	@Test
	public void aSongPreparedAfterTheUserLeftWaitsForTheirReturn() throws Exception {
		ActivityController<RandomPlayActivity> player = Robolectric.buildActivity(RandomPlayActivity.class).setup();
		RunApp.until(mCtrl::isPlaying, 8000);
		// The prepared-broadcast count before leaving, so the wait below can see a new one.
		int prepared = RunApp.sent(MusicPlayCtrl.BD_PLAY_PREPARED);
		// pause() then stop() stands in for the user leaving the screen.
		player.pause().stop();
		// The song ends and the next one is prepared while the user is away.
		RunApp.until(() -> RunApp.sent(MusicPlayCtrl.BD_PLAY_PREPARED) > prepared, 9000);
		shadowOf(Looper.getMainLooper()).idle();
		// The new song is prepared but not started while the user is away.
		assertFalse(mCtrl.isPlaying());
		player.restart().resume();
		// A recommended song without audio that came next is skipped 5 s after the return.
		RunApp.until(mCtrl::isPlaying, 8000);
		assertTrue(mCtrl.isPlaying());
	}
}
