/*
 * Builds a minimal concrete AbstractListMusicService and, before each test, starts it playing two
 * 60 s songs. The tests then send it broadcasts, headset, audio-focus and call-state events and
 * check how each drives playback. Service stubs every abstract member and records storage-mount
 * changes in storage. The player prepares on its own threads, so waitUntil polls for up to 5 s.
 * idle advances the main looper's clock, which the tests use to pass the service's timed windows.
 */
package fm.xiami.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;

import fm.xiami.media.MusicPlayerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AbstractListMusicServiceTest {
    private static final String ONE = "http://127.0.0.1:1/one.mp3";
    private static final String TWO = "http://127.0.0.1:1/two.mp3";

    /** The parts a concrete service supplies. */
    public static class Service extends AbstractListMusicService {
        /**
         * Each onExternalStorageStateChanged call appends its flag, so the test can check both the
         * value and how many calls came.
         */
        final List<Boolean> storage = new ArrayList<Boolean>();

        public IBinder onBind(Intent intent) {
            return null;
        }

        public boolean getRemoteControlState() {
            return false;
        }

        public ComponentName getRemoteControlerComponent() {
            return null;
        }

        protected void onNoSource() {
        }

        protected void onNetworkStateChanged() {
        }

        protected void onExternalStorageStateChanged(boolean isMounted) {
            storage.add(isMounted);
        }

        protected void refreshAppWidget() {
        }

        protected Notification getForegroundNotification() {
            return null;
        }

        public int getForegroundNotificationId() {
            return 1;
        }

        public boolean isShakeDetectON() {
            return false;
        }

        public void onShake() {
        }
    }

    private Service service;

    @Before
    public void playTwoSongs() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(ONE), new MediaInfo(60000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TWO), new MediaInfo(60000, 0));
        service = Robolectric.buildService(Service.class).create().get();
        service.playSource(new MusicPlayerTest.Source(ONE, TWO));
        // Every test starts only after the service reports the player is initialized.
        waitUntil(() -> service.isInitialized());
    }

    /** The player loads on threads of its own: runs the main looper until the condition holds. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void send(String action) {
        service.sendBroadcast(new Intent(action));
        // idle(0) runs the receivers that are already due without moving the clock, so timed
        // windows stay open.
        idle(0);
    }

    @Test
    public void broadcastsHeadsetAndAudioFocusDriveThePlayer() throws Exception {
        // The service starts out playing, so the first toggle pauses and the second resumes.
        send("fm.xiami.bc.player.playpause");
        assertFalse(service.isPlaying());
        send("fm.xiami.bc.player.playpause");
        assertTrue(service.isPlaying());

        // Two presses within 300 ms move one song on.
        send("fm.xiami.bc.player.playnext");
        send("fm.xiami.bc.player.playnext");
        // Moving 300 ms on closes the press window, and the single step takes effect.
        idle(300);
        waitUntil(() -> TWO.equals(service.getCurrentSong().getFileUrl()));

        // The first headset broadcast is the sticky state; an unplug after it pauses.
        service.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        service.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        idle(0);
        assertFalse(service.isPlaying());

        // A single hook press counts as a click only after the double-click window has passed,
        // hence the 1000 ms idle before it resumes.
        send("fm.xiami.bc.player.headsethook");
        idle(1000);
        assertTrue(service.isPlaying());

        AudioManager am = (AudioManager) service.getSystemService(Context.AUDIO_SERVICE);
        // Losing audio focus through the listener from the last focus request pauses playback.
        shadowOf(am).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertFalse(service.isPlaying());
    }

    @Test
    public void aDoubleClickDuringACallKeepsThePauseAndStorageBroadcastsArrive() {
        TelephonyManager tm = (TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE);
        idle(600); // the idle state told on registering has been handled
        // A ringing call pauses playback.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(0);
        assertFalse(service.isPlaying());
        // Two quick hook presses during the call leave the pause in place even after the window
        // has passed.
        send("fm.xiami.bc.player.headsethook");
        send("fm.xiami.bc.player.headsethook");
        idle(1000);
        assertFalse(service.isPlaying());
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
        // Once the call ends, playback resumes after the looper moves on 600 ms.
        idle(600);
        assertTrue(service.isPlaying());

        // The storage state is set before the broadcast, so the callback sees it as mounted, and
        // it is called exactly once.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        idle(0);
        assertEquals(Arrays.asList(true), service.storage);
    }
}
