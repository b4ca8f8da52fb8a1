/*
 * Runs MultiImageTask against a loopback HttpServer and checks three things: the image is
 * requested at the size asked for, the listener hears about it, and the bytes land in the image
 * cache on disk. The server records each path it is asked for and answers every request with the
 * same four bytes. The test polls the main looper until the listener fires, then stops the server
 * before asserting.
 */
package fm.xiami.asynctasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import fm.xiami.api.ArtistPhoto;
import fm.xiami.file.ImageLoader;
import fm.xiami.file.ImageSource;
import fm.xiami.util.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MultiImageTaskTest {

    @Test
    public void downloadsTheImageAtTheAskedSizeIntoTheCache() throws Exception {
        final byte[] png = { (byte) 0x89, 'P', 'N', 'G' };
        final List<String> asked = new ArrayList<String>();
        // Port 0 lets the system pick a free port, which is read back to build the photo URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Records only the path, so the test can check that exactly one sized request was
            // made.
            asked.add(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(200, png.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(png);
            }
        });
        server.start();
        // External storage is marked mounted before the task runs, so the image directory the task
        // writes to is usable.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Application app = RuntimeEnvironment.getApplication();
        // The URL ends in _1; asked for at size 2, the task requests /img/p_2.jpg, as the
        // assertion below shows.
        ArtistPhoto photo = new ArtistPhoto(5, "http://127.0.0.1:" + server.getAddress().getPort()
                + "/img/p_1.jpg");
        final List<ImageSource> loaded = new ArrayList<ImageSource>();
        MultiImageTask<ArtistPhoto> task = new MultiImageTask<ArtistPhoto>(1, true, app,
                new OnImageLoadListener() {
                    public void onLoad(ImageSource source) {
                        loaded.add(source);
                    }
                });
        // The second argument is the size; 2 turns p_1.jpg into p_2.jpg.
        task.setImageList(Collections.singletonList(photo), 2);
        task.execute();
        // Polls for up to 5 s, idling the main looper so the load callback can be delivered.
        for (int i = 0; i < 500 && loaded.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server is stopped before the assertions, so a failing assertion does not leave it
        // running.
        server.stop(0);

        assertEquals(Collections.singletonList("/img/p_2.jpg"), asked);
        assertEquals(Collections.<ImageSource>singletonList(photo), loaded);
        // A fresh ImageLoader on the same directory finds the file, which shows the image was
        // written to disk.
        ImageLoader cache = new ImageLoader(FileUtil.getImageDir(app).getAbsolutePath());
        assertArrayEquals(png, Files.readAllBytes(cache.getImageFile(photo).toPath()));
    }
}
