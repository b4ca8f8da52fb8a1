/*
 * Drives PlayActivity against audio, lyrics and covers served by LocalApiServer, with media info
 * from StartApp, through the shared MusicPlayCtrl. The tests cover an album's title, times, seek
 * bar, lyric line and cover, and the remote keys with their debounced skips. They also cover a
 * radio, a failing song skipped after 5 s, a song prepared while the screen was stopped, and one
 * update loop per kind when opened from now playing. start() fills mController and mPlayer, which
 * the helpers press() and text() then use.
 */
package com.yunos.xiami.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yunos.xiami.MusicPlayCtrl;
import com.yunos.xiami.RunApp;
import com.yunos.xiami.data.Album;
import com.yunos.xiami.data.Song;
import com.yunos.xiami.view.SongCoverImageView;

import host.StartApp;
import localserver.LocalApiServer;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import st.com.xiami.R;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private final Context mApp = RuntimeEnvironment.getApplication();
	private final MusicPlayCtrl mCtrl = ((PlayerApplication) mApp).getMusicPlayCtrl();
	/**
	 * Kept so tests can pause, stop, restart and resume the same activity.
	 */
	private ActivityController<PlayActivity> mController;
	private PlayActivity mPlayer;

	@Before
	public void servedAudio() {
		// Each test's media player takes its media info from StartApp.
		ShadowMediaPlayer.setMediaInfoProvider(StartApp::mediaInfo);
	}

	@Test
	public void anAlbumPlaysWithItsNamesCoverTimesSeekBarAndLyricLine() throws Exception {
		Album album = new Album();
		album.setAlbumId(2003);
		// The bundle goes through PrePlayActivity first, which resolves the album before
		// PlayActivity starts.
		prePlay(PrePlayActivity.makeBundle(album));
		// The lyric's second line runs from 2.0 s to 3.5 s of the 7 s song.
		RunApp.until(() -> mCtrl.getPosition() >= 2500, 8000);
		assertEquals("夏日信笺", text(R.id.tv_title));
		assertEquals("专辑: 夏日信笺", text(R.id.title));
		assertEquals("艺人 : 江小禾", text(R.id.subtitle));
		// At 2.5 s or a little later, the current time still reads 00:02 of the 00:07 total.
		assertEquals("00:02", text(R.id.tv_time_current));
		assertEquals("00:07", text(R.id.tv_time_total));
		assertTrue(((SeekBar) mPlayer.findViewById(R.id.main_seekbar)).getProgress() > 300);
		// Reads the lyric view's private mIndex field by reflection.
		assertEquals(2, (int) ReflectionHelpers.getField(mPlayer.findViewById(R.id.lyric), "mIndex"));
		assertEquals(mCtrl.getCurrentSong().getCover(),
				((SongCoverImageView) mPlayer.findViewById(R.id.cover)).getRequest().urn);
	}

	@Test
	public void keysPauseResumeSkipAfterTheDebounceSetTheVolumeAndGoBack() throws Exception {
		prePlay(PrePlayActivity.makeBundle(Arrays.asList(song(3001, "风起的地方"), song(3002, "远山")), 0));
		RunApp.until(mCtrl::isPlaying, 3000);
		// ENTER toggles playback. Pressing it twice returns to playing.
		press(KeyEvent.KEYCODE_ENTER);
		assertFalse(mCtrl.isPlaying());
		press(KeyEvent.KEYCODE_ENTER);
		assertTrue(mCtrl.isPlaying());

		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		// The title changes at once, but the controller switches only after the debounce.
		assertEquals("远山", text(R.id.tv_title));
		RunApp.until(() -> mCtrl.getCurrntPlay() == 1, 900);
		// Still on song 0 after 900 ms shows the skip is delayed. The next wait of up to 1000 ms
		// sees it happen.
		assertEquals(0, mCtrl.getCurrntPlay());
		RunApp.until(() -> mCtrl.getCurrntPlay() == 1 && mCtrl.isPlaying(), 1000);
		assertTrue(mCtrl.isPlaying());
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("风起的地方", text(R.id.tv_title));
		// The left key is debounced the same way. The song is back to 0 within 1100 ms.
		RunApp.until(() -> mCtrl.getCurrntPlay() == 0, 1100);
		assertEquals(0, mCtrl.getCurrntPlay());

		AudioManager audio = (AudioManager) mApp.getSystemService(Context.AUDIO_SERVICE);
		// Starting from 5 lets one up press be seen as 6 and one down press as 5 again.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		press(KeyEvent.KEYCODE_DPAD_UP);
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		press(KeyEvent.KEYCODE_BACK);
		assertTrue(mPlayer.isFinishing());
		// BACK finishes the screen and sets its result to RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(mPlayer).getResultCode());
	}

	@Test
	public void aRadioPlaysItsSongsAndAnswersLeftWithItsToast() throws Exception {
		start(new Intent(mApp, PlayActivity.class).putExtra(PlayActivity.KEY_FROM_RADIO, true)
				.putExtra(PlayActivity.KEY_RADIO_ID, 12).putExtra(PlayActivity.KEY_RADIO_TYPE, 1));
		RunApp.until(mCtrl::isPlaying, 3000);
		assertEquals("Quiet Rooms", text(R.id.tv_title));
		press(KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals("电台不支持上一首功能", ShadowToast.getTextOfLatestToast());
		// On a radio, the left key only shows the toast and leaves the position at 0.
		assertEquals(0, mCtrl.getCurrntPos());
	}

	@Test
	public void aSongWhoseAudioFailsShowsTheErrorAndTheNextPlaysFiveSecondsLater() throws Exception {
		start(new Intent(mApp, PlayActivity.class).putExtras(
				PrePlayActivity.makeBundle(Arrays.asList(song(3023, "无声的信"), song(3001, "风起的地方")), 0)));
		View error = mPlayer.findViewById(R.id.tv_error);
		RunApp.until(error::isShown, 3000);
		assertTrue(error.isShown());
		// The first 4500 ms of the delay pass with the failed song still current. The skip comes
		// in the next 1500 ms, about 5 s after the error.
		RunApp.until(() -> mCtrl.getCurrntPlay() == 1, 4500);
		assertEquals(0, mCtrl.getCurrntPlay());
		RunApp.until(mCtrl::isPlaying, 1500);
		assertTrue(mCtrl.isPlaying());
		assertEquals("风起的地方", text(R.id.tv_title));
		assertFalse(error.isShown());
	}

	@Test
	public void aSongPreparedWhileTheScreenIsAwayWaitsForItsReturn() throws Exception {
		start(new Intent(mApp, PlayActivity.class).putExtras(
				PrePlayActivity.makeBundle(Arrays.asList(song(3002, "远山"), song(3001, "风起的地方")), 0)));
		RunApp.until(mCtrl::isPlaying, 3000);
		// The count before leaving, so the wait below detects a new prepared broadcast.
		int prepared = RunApp.sent(MusicPlayCtrl.BD_PLAY_PREPARED);
		// pause() then stop() takes the screen away, as leaving it would.
		mController.pause().stop();
		// The first song ends and the next one is prepared while the user is away.
		RunApp.until(() -> RunApp.sent(MusicPlayCtrl.BD_PLAY_PREPARED) > prepared, 8000);
		shadowOf(Looper.getMainLooper()).idle();
		// The newly prepared song has not been started while the screen is away.
		assertFalse(mCtrl.isPlaying());
		mController.restart().resume();
		// Returning through restart() and resume() is what starts it.
		assertTrue(mCtrl.isPlaying());
	}

	@Test
	public void fromNowPlayingTheTimesAndLyricAreUpdatedByOneLoopEach() throws Exception {
		mCtrl.playSongList(Arrays.asList(song(3001, "风起的地方")), 0);
		RunApp.until(mCtrl::isPlaying, 3000);
		start(new Intent(mApp, PlayActivity.class).putExtra(PlayActivity.KEY_FROM_NOWPLAYING, true));
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one queued message of each kind. Two would mean duplicate update loops.
		assertEquals(1, RunApp.queued(mPlayer.mHandler, 1));
		assertEquals(1, RunApp.queued(mPlayer.mHandler, 2));
	}

	/** PrePlayActivity with the bundle, then the PlayActivity that it starts. */
	private void prePlay(Bundle bundle) throws InterruptedException {
		PrePlayActivity pre = Robolectric.buildActivity(PrePlayActivity.class,
				new Intent(mApp, PrePlayActivity.class).putExtras(bundle)).setup().get();
		// PrePlayActivity finishes once it has started the player. Its recorded intent then starts
		// PlayActivity.
		RunApp.until(pre::isFinishing, 3000);
		start(shadowOf(pre).getNextStartedActivity());
	}

	private void start(Intent intent) {
		mController = Robolectric.buildActivity(PlayActivity.class, intent).setup();
		mPlayer = mController.get();
	}

	private void press(int code) {
		RunApp.press(mPlayer, code);
	}

	private String text(int id) {
		return ((TextView) mPlayer.findViewById(id)).getText().toString();
	}

	private static Song song(int id, String name) {
		// The base address of the local server. Each song's audio and lyric files are named by the
		// song id under it, and all songs share one cover.
		String base = LocalApiServer.start();
		Song song = new Song();
		song.setSongId(id);
		song.setSongName(name);
		song.setFile(base + "/audio/" + id + ".wav");
		song.setLrcFile(base + "/lyric/" + id + ".lrc");
		song.setCover(base + "/cover/album/2001_1.png");
		return song;
	}
}
