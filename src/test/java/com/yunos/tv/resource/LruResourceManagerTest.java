/*
 * Runs LruResourceManager against a real HTTP server on loopback. The first get starts a download
 * and returns null. The reply listener reports progress and the finish through a blocking queue,
 * and a second get returns the decoded bitmap. A path the server doesn't know ends in
 * ContentNotFound. The server is stopped in finally, so a failed assertion doesn't leave it bound.
 */
package com.yunos.tv.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class LruResourceManagerTest {

    @Test
    public void downloadAnswersReplyListenerThenGetServesTheBitmap() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 4x3 image; only its width of 4 is checked after decoding.
        ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);
        final byte[] body = png.toByteArray();
        // Port 0 takes any free port; the real port is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                boolean found = exchange.getRequestURI().getPath().equals("/cover.png");
                // A length of -1 tells HttpServer to send no body, so the 404 carries headers
                // only.
                exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
                if (found) {
                    exchange.getResponseBody().write(body);
                }
                exchange.close();
            }
        });
        server.start();
        try {
            LruResourceManager manager = LruResourceManager.getSingleton();
            manager.init(RuntimeEnvironment.getApplication());
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            // Callbacks arrive on another thread, so they are queued. Each poll waits up to 10
            // seconds and returns null on timeout, which fails the assertion instead of hanging.
            final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();
            LruResourceManager.ReplyListener listener = new LruResourceManager.ReplyListener() {
                @Override
                public void onDownloadProgress(LruResourceManager.Request request, long bytesReceived, long bytesTotal) {
                    replies.add(bytesReceived + "/" + bytesTotal);
                }

                @Override
                public void onFinished(LruResourceManager.Request request, Downloader.Error error) {
                    replies.add(error);
                }
            };
            LruResourceManager.Request request = new LruResourceManager.Request(base + "/cover.png", null);
            request.replyListener = listener;
            // The first get only starts the download and returns null.
            assertNull(manager.get(request));
            // Exactly one progress report, with the full length received, must come before the
            // finish. A second report would be taken by the next poll and fail it.
            assertEquals(body.length + "/" + body.length, replies.poll(10, TimeUnit.SECONDS));
            assertEquals(Downloader.Error.NoError, replies.poll(10, TimeUnit.SECONDS));
            Bitmap bitmap = (Bitmap) manager.get(request);
            assertEquals(4, bitmap.getWidth());
            // The decode leaves its options in the request's params under out_options; this PNG
            // gives a rotation of 0.
            assertEquals(0, ((ImageFactory.Options) request.params.get("out_options")).outRotate);

            LruResourceManager.Request missing = new LruResourceManager.Request(base + "/none.png", null);
            missing.replyListener = listener;
            // An unknown path also returns null, and its 404 is reported as ContentNotFound.
            assertNull(manager.get(missing));
            assertEquals(Downloader.Error.ContentNotFound, replies.poll(10, TimeUnit.SECONDS));
        } finally {
            server.stop(0);
        }
    }
}
