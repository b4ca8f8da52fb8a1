/*
 * Tests the lyric view's parsing, timing, wrapping, downloading and scrolling. Legacy graphics let
 * the test read back every string drawn on the canvas along with its paint, so the highlighted
 * line is found by its colour. Two tests load lyrics from the local API server in background tasks
 * and poll the main looper until the result is drawn. The last test checks that a late download
 * for the previous song does not replace the next song's local lyric.
 */
package fm.xiami.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import fm.xiami.api.Song;
import fm.xiami.util.FileUtil;

import localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLegacyCanvas;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class LyricViewTest {

    /** The lines the view draws; the highlighted ones go to current too. */
    private static List<String> draw(LyricView view, List<String> current) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), 1000, Bitmap.Config.ARGB_8888));
        view.draw(canvas);
        // In legacy mode the shadow canvas records each text call in order, which the loop below
        // reads back.
        ShadowLegacyCanvas drawn = Shadow.extract(canvas);
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
            ShadowCanvas.TextHistoryEvent e = drawn.getDrawnTextEvent(i);
            lines.add(e.text);
            // The highlight colour, compared with full alpha.
            if (e.paint.getColor() == 0xffff6600) {
                current.add(e.text);
            }
        }
        return lines;
    }

    /** Legacy graphics measure one unit a character, so a width of 10 holds 10 characters. */
    @Test
    public void lrcLinesAreSortedTimedAndWrappedToTheWidth() {
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 10, 1000);
        // Lines arrive out of time order, and one line carries two tags. The view must sort by
        // time and give each tag its own entry, so "two" appears at both 5.0 s and 9.5 s.
        view.setLyric("[00:01.00]one\n[00:09.50][00:05.00]two\n[00:07.00]three is long\n");
        // At 7.5 s the line tagged 7.0 s is the current one.
        view.update(7500);

        List<String> current = new ArrayList<String>();
        // The order drawn is the UNLOAD text, then one (1.0 s), two (5.0 s), three (7.0 s), two
        // (9.5 s). "three is long" has 13 characters, so it wraps after 10 into "three is l" and
        // "ong", and both halves are highlighted.
        assertEquals(Arrays.asList(LyricView.UNLOAD, "one", "two", "three is l", "ong", "two"), draw(view, current));
        assertEquals(Arrays.asList("three is l", "ong"), current);
    }

    @Test
    public void aSongsLyricIsDownloadedAndScrollsWithThePlayTime() throws Exception {
        Song song = new Song();
        song.setSongId(3001);
        song.setLrcFile(LocalApiServer.start() + "/lyric/3001.lrc");
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        view.setLyric(song);
        // Polls until a known line from the served file is drawn, because the download and parse
        // run off the main thread.
        for (int i = 0; i < 500 && !draw(view, new ArrayList<String>()).contains("风从山那边吹来"); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        int top = view.getScrollY();
        view.update(2500);
        // Moving the looper's clock on by a second lets the scroll animation run, and
        // computeScroll then applies the scroller's position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        List<String> current = new ArrayList<String>();
        draw(view, current);
        // At 2.5 s exactly one line, the one the served file times there, is highlighted.
        assertEquals(Arrays.asList("吹过我们的小院"), current);
        assertTrue(view.getScrollY() > top);

        top = view.getScrollY();
        view.update(5500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.computeScroll();
        assertTrue(view.getScrollY() > top);
    }

    /** The song before's download, ending after the next song's local lyric is shown, leaves it. */
    @Test
    public void aDownloadForTheSongBeforeKeepsTheNextSongsLocalLyric() throws Exception {
        // Storage must be mounted before the lyric folder can be looked up and written.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LyricView view = new LyricView(RuntimeEnvironment.getApplication());
        File lrc = new File(FileUtil.getLrcDir(view.getContext()), "3002.lrc");
        // The next song's lyric is put where the view looks for it, named by song id, so the view
        // needs no download for it.
        Files.write(lrc.toPath(), "[00:01.00]local line\n".getBytes(StandardCharsets.UTF_8));
        Song before = new Song();
        before.setSongId(3001);
        before.setLrcFile(LocalApiServer.start() + "/lyric/3001.lrc");
        Song next = new Song();
        next.setSongId(3002);
        view.layout(0, 0, 100, 100);
        view.setLyric(before);
        // Switching songs right away leaves the download for 3001 still running.
        view.setLyric(next);
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // Waits for the AsyncTask pool to drain, so the earlier download has finished and posted
        // its result, and then runs the looper to deliver it.
        for (int i = 0; i < 500 && (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()); i++) {
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The local line is still drawn, so the late result for 3001 was not applied.
        assertTrue(draw(view, new ArrayList<String>()).contains("local line"));
    }
}
