/*
 * Blocking HTTP GET helpers over URLConnection that send the library's User-Agent and use the same
 * timeout for connecting and reading. doGet reads the whole body from doGetStream and decodes it
 * as UTF-8.
 */
package fm.xiami.util;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

public final class HttpUtil {
    /** The User-Agent of the library's requests; XiamiOAuth appends the app version. */
    public static final String USER_AGENT = "boas";

    /**
     * Milliseconds, so 20 seconds, used for both the connect and the read timeout.
     */
    private static final int TIMEOUT = 20000;

    private HttpUtil() {
    }

    /**
     * Opens a GET; an HTTP status of 400 or more throws an IOException. The caller closes the stream.
     */
    public static InputStream doGetStream(URL url) throws IOException {
        URLConnection conn = url.openConnection();
        conn.setRequestProperty("User-Agent", USER_AGENT);
        conn.setConnectTimeout(TIMEOUT);
        conn.setReadTimeout(TIMEOUT);
        return conn.getInputStream();
    }

    /**
     * Returns the body of a GET as UTF-8 text.
     */
    public static String doGet(URL url) throws IOException {
        InputStream in = doGetStream(url);
        try {
            return new String(ByteStreams.toByteArray(in), StandardCharsets.UTF_8);
        } finally {
            // Closed in finally, so the stream is released even when reading or decoding throws.
            in.close();
        }
    }
}
