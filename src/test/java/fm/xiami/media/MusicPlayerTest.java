package fm.xiami.media;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import fm.xiami.api.Song;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private static final String GOOD = "http://127.0.0.1:1/good.mp3";
    private static final String BAD = "http://127.0.0.1:1/bad.mp3";

    static class Source extends AbstractListSource {
        long seconds;
        int errors;

        Source(String... urls) {
            List<Song> songs = new ArrayList<Song>();
            for (String url : urls) {
                Song s = new Song();
                s.setFileUrl(url);
                songs.add(s);
            }
            onLoad(songs, false);
        }

        @Override
        public String getAudioPath() {
            return getCurrentSong().getFileUrl();
        }

        @Override
        public void onError(int what, int extra) {
            errors++;
        }

        @Override
        public void clockTick(long l) {
            seconds += l;
        }

        @Override
        public void onStartPlay() {
        }

        @Override
        public void loadMore(boolean forceRefresh) {
        }

        @Override
        public void countPlay() {
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the player broadcast action, or fails after 5 s. */
    private void waitFor(String action) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if (action.equals(intent.getAction())) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    private List<String> heard(String... actions) {
        List<String> wanted = Arrays.asList(actions);
        List<String> heard = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (wanted.contains(intent.getAction())) {
                heard.add(intent.getAction());
            }
        }
        return heard;
    }

    @Test
    public void playsTheSongToItsEnd() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(3000, 100));
        Source source = new Source(GOOD);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        assertEquals(true, player.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(MusicPlayer.PLAYER_PREPARED, MusicPlayer.PLAYER_COMPLETE),
                heard(MusicPlayer.PLAYER_PREPARED, MusicPlayer.PLAYER_COMPLETE));
        assertEquals(3, source.seconds);
        player.release();
    }

    @Test
    public void aSongThatFailsIsRetriedThenSkipped() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("gone"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(3000, 100));
        Source source = new Source(BAD, GOOD);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        assertEquals(1, source.errors);
        assertEquals(GOOD, source.getCurrentSong().getFileUrl());
        player.release();
    }
}
