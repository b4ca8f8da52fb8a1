package com.yunos.xiami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.data.Song;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayCtrlTest {
	private final List<String> mHeard = new ArrayList<String>();

	@Test
	public void aFailedSongIsSkippedOnceWhenTheScreenAsks() throws Exception {
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.wav"), new IOException("gone"));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/ok.wav"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		PlayerApplication app = (PlayerApplication) RuntimeEnvironment.getApplication();
		IntentFilter filter = new IntentFilter(MusicPlayCtrl.BD_PLAY_PREPARED);
		filter.addAction(MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR);
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				mHeard.add(intent.getAction());
			}
		}, filter);
		MusicPlayCtrl ctrl = app.getMusicPlayCtrl();

		ctrl.playSongList(Arrays.asList(song("/music/gone.wav"), song("/music/ok.wav")), 0);
		await(() -> mHeard.contains(MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR));
		// The player's own skip after the failure would come now; the screen skips later.
		await(() -> false);
		assertEquals(0, ctrl.getCurrntPos());
		assertFalse(ctrl.isPlaying());

		ctrl.playNext();
		await(() -> mHeard.contains(MusicPlayCtrl.BD_PLAY_PREPARED));
		assertEquals(1, ctrl.getCurrntPos());
		assertEquals(1, ctrl.getCurrntPlay());
		assertTrue(ctrl.isPlaying());
	}

	private static Song song(String file) {
		Song song = new Song();
		song.setSongName(file);
		song.setFile(file);
		return song;
	}

	/** Runs the app for up to a second until the condition holds. */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}
}
