/*
 * Tests PlayerBroadcast, the singleton client that sends player commands as broadcasts tagged with
 * a callback action and listens for replies on that action. A reply counts only when its play list
 * equals the one the client sent. A reply about another list resets the client's state without
 * reaching the listener. The listener records each call as text so that the order and arguments
 * can be checked in one comparison.
 */
package com.yunos.player.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayerBroadcastTest {

	@Test
	public void commandsGoToThePlayerAndRepliesOnItsListReachTheListener() {
		Application app = RuntimeEnvironment.getApplication();
		PlayerBroadcast player = PlayerBroadcast.instance();
		// Replies are expected on "test.CALLBACK", and commands go out on the music player action.
		player.registerReceiver(app, "test.CALLBACK", Constants.MUSIC_PLAYER_ACTION);
		final List<String> heard = new ArrayList<String>();
		player.setPlayerListener(new PlayerListener() {
			public void onPrepared(PlayerBroadcast b) {
				heard.add("prepared " + b.getDuration() + " " + b.canPause());
			}

			public void onCompletion(PlayerBroadcast b) {
				heard.add("completion");
			}

			public void onError(PlayerBroadcast b, int what, int extra) {
				heard.add("error " + what + " " + extra);
			}

			public void onQuit(PlayerBroadcast b) {
				heard.add("quit");
			}

			public void onInfo(PlayerBroadcast b) {
				heard.add("info " + b.getCurrentPosition());
			}
		});
		// prepare sends broadcast 0, which carries the play list. seekTo sends broadcast 1.
		player.prepare(Uri.parse("http://host/song.mp3"), null);
		player.seekTo(3000);

		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(Constants.MUSIC_PLAYER_ACTION, sent.get(1).getAction());
		assertEquals("test.CALLBACK", sent.get(1).getStringExtra(Constants.Parameter.CALLBACK_ACTION));
		assertEquals(Constants.Command.ToPlayer.SEEK_TO, sent.get(1).getIntExtra(Constants.Parameter.COMMAND, 0));
		assertEquals(3000, sent.get(1).getIntExtra(Constants.Parameter.SEEK_POSITION, 0));
		ArrayList<ContentValues> list = sent.get(0).getParcelableArrayListExtra(Constants.Parameter.PLAY_LIST);
		assertEquals("http://host/song.mp3", list.get(0).getAsString(Constants.PlayListContent.URI));

		// The replies send a copy, so the match is by the list's content and not by the same
		// object.
		ArrayList<ContentValues> sameList = new ArrayList<ContentValues>(list);
		app.sendBroadcast(new Intent("test.CALLBACK").putParcelableArrayListExtra(Constants.Parameter.PLAY_LIST, sameList)
				.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToClient.PREPARED)
				.putExtra(Constants.Parameter.DURATION, 5000).putExtra(Constants.Parameter.CAN_PAUSE, true));
		app.sendBroadcast(new Intent("test.CALLBACK").putParcelableArrayListExtra(Constants.Parameter.PLAY_LIST, sameList)
				.putExtra(Constants.Parameter.COMMAND, Constants.Command.ToClient.ERROR)
				.putExtra(Constants.Parameter.WHAT, 1).putExtra(Constants.Parameter.EXTRA, -5));
		// a reply about another list is not for this client: its state starts over
		app.sendBroadcast(new Intent("test.CALLBACK").putParcelableArrayListExtra(Constants.Parameter.PLAY_LIST,
				new ArrayList<ContentValues>()).putExtra(Constants.Parameter.COMMAND, Constants.Command.ToClient.QUITTED));
		// Broadcasts are delivered on the main looper, so none reach the receiver until it is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("[prepared 5000 true, error 1 -5]", heard.toString());
		// The earlier PREPARED reply set the duration to 5000. After the QUITTED reply about an
		// empty list it reads -1, and onQuit was never called.
		assertEquals(-1, player.getDuration());
		// The instance is a singleton, so its receiver is removed to keep it from reaching other
		// tests.
		player.unregisterReceiver(app);
	}
}
