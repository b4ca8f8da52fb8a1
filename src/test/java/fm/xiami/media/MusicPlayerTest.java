/*
 * Drives MusicPlayer against Robolectric's ShadowMediaPlayer. For each URL the shadow is told
 * either a duration and preparation delay or an exception to throw. The broadcasts the player
 * sends are read to check playback to the end, error skipping, seeking, pausing, stepping, list
 * edits and play counting. Source is a small AbstractListSource over fixed URLs that counts
 * errors, played seconds and counted plays. The player prepares on its own threads, so each test
 * pumps the main looper through waitFor or waitUntil before asserting, and releases the player at
 * the end.
 */
package fm.xiami.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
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
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    private static final String GOOD = "http://127.0.0.1:1/good.mp3";
    private static final String BAD = "http://127.0.0.1:1/bad.mp3";
    private static final String NEXT = "http://127.0.0.1:1/next.mp3";

    /** A list of songs by their audio URLs; the service tests play it too. */
    public static class Source extends AbstractListSource {
        /**
         * Sum of the amounts passed to clockTick.
         */
        long seconds;
        /**
         * Number of onError calls.
         */
        int errors;
        /**
         * Number of countPlay calls.
         */
        int counts;

        public Source(String... urls) {
            List<Song> songs = new ArrayList<Song>();
            for (String url : urls) {
                Song s = new Song();
                // Song ids are 1-based positions in the list given.
                s.setSongId(songs.size() + 1);
                s.setFileUrl(url);
                songs.add(s);
            }
            // Hands the built list to the base class in one onLoad call; with no URLs the source
            // starts empty.
            onLoad(songs, false);
        }

        @Override
        public String getAudioPath() {
            // The URL is returned unchanged, so it is the data source that ShadowMediaPlayer
            // matches against its registered media info.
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
            counts++;
        }
    }

    /**
     * Broadcasts sent through this application are recorded by its shadow, which heard and waitFor
     * read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper until the player broadcast action, or fails after 5 s. The player
     * broadcasts from its own thread too, so the recorded intents are read from a copy. */
    private void waitFor(String action) throws InterruptedException {
        // At most 500 rounds of 10 ms of looper time plus 10 ms of real sleep, so the player's
        // threads can progress between rounds.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
                if (action.equals(intent.getAction())) {
                    return;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + action);
    }

    /** Runs the main looper until the condition holds, or fails after 5 s. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Keeps the wanted actions in the order they were broadcast, duplicates included, so
     * assertions check both order and count.
     */
    private List<String> heard(String... actions) {
        List<String> wanted = Arrays.asList(actions);
        List<String> heard = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) {
            if (wanted.contains(intent.getAction())) {
                heard.add(intent.getAction());
            }
        }
        return heard;
    }

    @Test
    public void playsTheSongToItsEnd() throws Exception {
        // MediaInfo(3000, 100): a 3000 ms song that takes 100 ms to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(3000, 100));
        Source source = new Source(GOOD);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        assertEquals(true, player.isPlaying());
        // Advancing the looper 4 s goes past the 3 s end, so completion fires; ticking through
        // 3000 ms of play adds up to 3 in source.seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(Arrays.asList(MusicPlayer.PLAYER_PREPARED, MusicPlayer.PLAYER_COMPLETE),
                heard(MusicPlayer.PLAYER_PREPARED, MusicPlayer.PLAYER_COMPLETE));
        assertEquals(3, source.seconds);
        player.release();
    }

    @Test
    public void aSongThatFailsIsRetriedThenSkipped() throws Exception {
        // Setting BAD as the data source throws, which is the failure the player must get past.
        ShadowMediaPlayer.addException(DataSource.toDataSource(BAD), new IOException("gone"));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(3000, 100));
        Source source = new Source(BAD, GOOD);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        // Only one error reaches the source, and the cursor has moved on to GOOD.
        assertEquals(1, source.errors);
        assertEquals(GOOD, source.getCurrentSong().getFileUrl());
        player.release();
    }

    @Test
    public void seeksPausesAndStepsToTheNextAndPreviousSong() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEXT), new MediaInfo(8000, 0));
        Source source = new Source(GOOD, NEXT);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        // seek returns the position sought; the idle lets the seek complete before position is
        // read.
        assertEquals(4000, player.seek(4000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4000, player.position());

        // Clearing the record first means only the pause's broadcasts are counted.
        shadowOf(app).clearBroadcastIntents();
        player.pause();
        assertFalse(player.isPlaying());
        assertEquals(Arrays.asList(MusicPlayer.PLAY_STATE_CHANGED), heard(MusicPlayer.PLAY_STATE_CHANGED));
        player.start();
        assertTrue(player.isPlaying());

        shadowOf(app).clearBroadcastIntents();
        player.playNext(true);
        waitFor(MusicPlayer.PLAYER_PREPARED);
        // Stepping on sends, in order, a new session, the new metadata, and then the prepared
        // notice.
        assertEquals(Arrays.asList(MusicPlayer.NEW_SESSION, MusicPlayer.META_CHANGED, MusicPlayer.PLAYER_PREPARED),
                heard(MusicPlayer.NEW_SESSION, MusicPlayer.META_CHANGED, MusicPlayer.PLAYER_PREPARED));
        // 8000 is NEXT's duration, proving the next song was loaded.
        assertEquals(8000, player.duration());
        assertTrue(player.isPlaying());

        // A pause cancels a cross-fade to the previous song that is still pending.
        player.crossFadePlayPrevious();
        player.pause();
        // Gives 20 × 100 ms = 2 s of looper time, so a cross-fade left pending would have fired by
        // now.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertEquals(NEXT, source.getCurrentSong().getFileUrl());
        assertFalse(player.isPlaying());

        shadowOf(app).clearBroadcastIntents();
        // Stepping back reaches GOOD, recognised by its 10000 ms duration.
        player.playPrevious(true);
        waitFor(MusicPlayer.PLAYER_PREPARED);
        assertEquals(10000, player.duration());
        player.release();
    }

    @Test
    public void aSongAddedToAnEmptyListPlaysAndARemovedSongLeavesTheCursorOnItsSong() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(3000, 0));
        // With no URLs the source is empty, so the added song becomes the one startPlayCurrent
        // plays.
        Source source = new Source();
        Song song = new Song();
        song.setFileUrl(GOOD);
        source.addSong(song);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        player.release();

        source = new Source(GOOD, NEXT, BAD);
        // Removing BAD at index 2, after the current song, leaves the cursor on GOOD.
        source.removeSong(source.getCurrentSongs().get(2));
        assertEquals(GOOD, source.getCurrentSong().getFileUrl());
        // The current song at index 0 removed, a loaded page still appends.
        source.removeSong(source.getCurrentSongs().get(0));
        // A fresh one-song source supplies the page, so the list becomes NEXT then BAD.
        source.onLoad(new Source(BAD).getCurrentSongs(), false);
        assertEquals(Arrays.asList(NEXT, BAD), Arrays.asList(source.getCurrentSongs().get(0).getFileUrl(),
                source.getCurrentSongs().get(1).getFileUrl()));
    }

    /** An unavailable song is skipped; a song that played in between counts the skips anew. */
    @Test
    public void unavailableSongsAreSkippedPastASongThatPlays() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(60000, 0));
        // The two PATH_PLAY_NEXT entries are unavailable; the first is skipped on the way to GOOD.
        Source source = new Source(MusicPlayer.PATH_PLAY_NEXT, GOOD, MusicPlayer.PATH_PLAY_NEXT);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        shadowOf(app).clearBroadcastIntents();
        // From GOOD the next entry is unavailable too, and playback lands on GOOD, the only
        // playable song, again.
        player.playNext(true);
        waitFor(MusicPlayer.PLAYER_PREPARED);
        assertEquals(GOOD, source.getCurrentSong().getFileUrl());
        assertEquals(Arrays.asList(), heard(MusicPlayer.NO_ENABLE_PLAY_SONGS));
        player.release();
    }

    /** A skip asked for while the song before is still being fetched plays the song skipped to. */
    @Test
    public void aSkipDuringASlowFetchPlaysTheSongSkippedTo() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(10000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(NEXT), new MediaInfo(8000, 0));
        // fetching opens once the player thread is inside getAudioPath; fetched holds that thread
        // there until the test has skipped.
        final CountDownLatch fetching = new CountDownLatch(1);
        final CountDownLatch fetched = new CountDownLatch(1);
        final Source source = new Source(GOOD, NEXT) {
            @Override
            public String getAudioPath() {
                String path = super.getAudioPath();
                fetching.countDown();
                try {
                    fetched.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
                return path;
            }
        };
        final MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        // The player thread is now blocked inside the fetch for GOOD.
        fetching.await();
        player.playNext(true);
        // The cursor moves to NEXT even though the fetch for GOOD is still blocked.
        waitUntil(() -> NEXT.equals(source.getCurrentSong().getFileUrl()));
        // Releasing the fetch for GOOD must not win: the test passes only when NEXT's 8000 ms song
        // is the one playing.
        fetched.countDown();
        waitUntil(() -> player.isPlaying() && player.duration() == 8000);
        player.release();
    }

    /** A song paused before two minutes of play is counted only after two minutes more of play. */
    @Test
    public void aSongPausedEarlyIsCountedAfterTwoMinutesOfPlay() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(GOOD), new MediaInfo(300000, 0));
        Source source = new Source(GOOD);
        MusicPlayer player = new MusicPlayer(app, source);
        player.startPlayCurrent();
        waitFor(MusicPlayer.PLAYER_PREPARED);
        player.pause();
        // Three minutes spent paused add nothing toward the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        assertEquals(0, source.counts);
        player.start();
        // Two minutes of play after the pause, with no play before it, reach the threshold, so
        // exactly one play is counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        assertEquals(1, source.counts);
        player.release();
    }
}
