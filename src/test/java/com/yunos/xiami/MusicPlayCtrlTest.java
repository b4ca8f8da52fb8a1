/*
 * Checks how MusicPlayCtrl handles a song whose data source throws, followed by one that plays.
 * After the error broadcast, the controller stays on the failed position and does not skip by
 * itself. A later playNext moves it on, and the end of the short second song hands the first one
 * back to the player. ShadowMediaPlayer supplies both sources, and a registered receiver records
 * every action it hears into mHeard.
 */
package com.yunos.xiami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.data.Song;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
	public void aFailedSongIsSkippedOnceWhenTheScreenAsksAndAnEndedOneGoesOn() throws Exception {
		// Setting this data source throws an IOException, so the first song fails.
		ShadowMediaPlayer.addException(DataSource.toDataSource("/music/gone.wav"), new IOException("gone"));
		// A 500 ms duration with no preparation delay, so the song ends well inside the later 1000
		// ms wait.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/ok.wav"),
				new ShadowMediaPlayer.MediaInfo(500, 0));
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
		RunApp.until(() -> mHeard.contains(MusicPlayCtrl.BD_PLAY_NEXT_WHEN_ERROR), 1000);
		// The player's own skip after the failure would come now; the screen skips later.
		RunApp.until(() -> false, 1000);
		assertEquals(0, ctrl.getCurrntPos());
		assertFalse(ctrl.isPlaying());

		ctrl.playNext();
		RunApp.until(() -> mHeard.contains(MusicPlayCtrl.BD_PLAY_PREPARED), 1000);
		assertEquals(1, ctrl.getCurrntPos());
		// Both the position and the playing index are 1 once the second song is prepared.
		assertEquals(1, ctrl.getCurrntPlay());
		assertTrue(ctrl.isPlaying());

		// When the song ends, the next one (the first again) is handed to the player.
		RunApp.until(() -> ctrl.getCurrntPlay() == 0, 1000);
		assertEquals(0, ctrl.getCurrntPlay());
	}

	/**
	 * The name is set to the file path. Only the file decides which shadow source plays.
	 */
	private static Song song(String file) {
		Song song = new Song();
		song.setSongName(file);
		song.setFile(file);
		return song;
	}
}
