/*
 * Checks that ApiPostTask sends a file as one multipart form field, and that DialogApiPostTask
 * uploads a file to the local API server while its progress dialog shows. The first test builds a
 * task but never runs it, and reads its mContent directly. The second test signs in through
 * XiamiOAuth and runs the task. It pumps the main looper until onPostExecute records the URL from
 * the reply, then fetches that URL and compares the bytes with the file it uploaded.
 */
package fm.xiami.asynctasks;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpMediaType;

import fm.xiami.api.ApiResponse;
import fm.xiami.boas.R;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.oauth.XiamiOAuthTest;
import fm.xiami.util.HttpUtil;

import localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ApiPostTaskTest {

    @Test
    public void theFileIsSentAsAMultipartFormField() throws Exception {
        // The file name is fixed so that the filename parameter in the part's Content-Disposition
        // can be checked exactly.
        File file = new File(Files.createTempDirectory("post").toFile(), "a.jpg");
        Files.write(file.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
        // The task is never executed and only mContent is read, so the null arguments are never
        // used here; parse and onRefreshTokenExpired are stubbed only so the abstract task can be
        // created.
        ApiPostTask<Void> task = new ApiPostTask<Void>(null, "Members.avatar", null,
                new FileContent("image/jpeg", file), "avatar") {
            protected Void parse(ApiResponse resp) {
                return null;
            }

            protected void onRefreshTokenExpired() {
            }
        };
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // Writing the content to a buffer gives the exact request body without any network.
        task.mContent.writeTo(body);

        // The boundary is generated, so it is read from the Content-Type parameter rather than
        // hard-coded.
        HttpMediaType type = new HttpMediaType(task.mContent.getType());
        assertEquals("multipart/form-data", type.getType() + "/" + type.getSubType());
        String b = type.getParameter("boundary");
        // The body is split at the first blank line: the opening boundary plus part headers, then
        // the rest; with the 4-byte file the rest is "JPEG\r\n--" + boundary + "--\r\n".
        String[] head = body.toString("UTF-8").split("\r\n\r\n", 2);
        assertEquals("JPEG\r\n--" + b + "--\r\n", head[1]);
        // Header lines are lowercased because header names are case-insensitive, but their order
        // is still checked; content-length 4 matches the four bytes written above.
        assertEquals(Arrays.asList(("--" + b).toLowerCase(Locale.ROOT), "content-length: 4", "content-type: image/jpeg",
                "content-disposition: form-data; name=\"avatar\"; filename=\"a.jpg\"",
                "content-transfer-encoding: binary"),
                Arrays.asList(head[0].toLowerCase(Locale.ROOT).split("\r\n")));
    }

    /** The signed-in user's avatar goes up as a file and comes back from the URL of the reply. */
    @Test
    public void aDialogTaskUploadsTheFileBehindItsProgressDialog() throws Exception {
        // The sign-in and the upload both need the local server running first.
        LocalApiServer.start();
        XiamiOAuth api = new XiamiOAuth(RuntimeEnvironment.getApplication(), "tvmusic", new XiamiOAuthTest.Data());
        // Sign-in stores the tokens in the Data store, and the post is then made with them.
        api.authorize("listener@example.com", "tvmusic123");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 0, (byte) 0xff};
        File file = new File(Files.createTempDirectory("post").toFile(), "me.png");
        Files.write(file.toPath(), png);
        final List<String> urls = new ArrayList<String>();
        // A set-up activity is needed as the owner of the progress dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new DialogApiPostTask<String>(activity, api, XiamiOAuth.METHOD_MEMBERS_AVATAR, null, R.string.loading,
                new FileContent("image/png", file), "avatar") {
            protected String parse(ApiResponse resp) {
                // The reply's data object carries the new avatar URL under "avatar".
                return resp.getData().getAsJsonObject().get("avatar").getAsString();
            }

            protected void onPostExecute(String url) {
                // Calling super first keeps the base class's post-execute handling, which the
                // later isShowing check relies on to close the dialog.
                super.onPostExecute(url);
                urls.add(url);
            }

            protected void onRefreshTokenExpired() {
            }
        }.execute();
        // The dialog is shown by execute itself, so it is already the latest dialog before any
        // work has finished.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在加载…", shadowOf(dialog).getMessage().toString());
        // Polls for up to 500 × 10 ms = 5 s; the upload runs off the main thread and onPostExecute
        // is delivered only when the main looper is idled.
        for (int i = 0; i < 500 && urls.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(dialog.isShowing());
        // urls.get(0) fails if no result arrived; reading the URL back proves the server kept
        // exactly the bytes that were sent.
        try (InputStream in = HttpUtil.doGetStream(new URL(urls.get(0)))) {
            assertArrayEquals(png, in.readAllBytes());
        }
    }
}
