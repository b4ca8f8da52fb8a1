package fm.xiami.asynctasks;

import static org.junit.Assert.assertEquals;

import com.google.api.client.http.FileContent;
import com.google.api.client.http.HttpMediaType;

import fm.xiami.api.ApiResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ApiPostTaskTest {

    @Test
    public void theFileIsSentAsAMultipartFormField() throws Exception {
        File file = new File(Files.createTempDirectory("post").toFile(), "a.jpg");
        Files.write(file.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));
        ApiPostTask<Void> task = new ApiPostTask<Void>(null, "Members.avatar", null,
                new FileContent("image/jpeg", file), "avatar") {
            protected Void parse(ApiResponse resp) {
                return null;
            }

            protected void onRefreshTokenExpired() {
            }
        };
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        task.mContent.writeTo(body);

        HttpMediaType type = new HttpMediaType(task.mContent.getType());
        assertEquals("multipart/form-data", type.getType() + "/" + type.getSubType());
        String b = type.getParameter("boundary");
        String[] head = body.toString("UTF-8").split("\r\n\r\n", 2);
        assertEquals("JPEG\r\n--" + b + "--\r\n", head[1]);
        assertEquals(Arrays.asList(("--" + b).toLowerCase(Locale.ROOT), "content-length: 4", "content-type: image/jpeg",
                "content-disposition: form-data; name=\"avatar\"; filename=\"a.jpg\"",
                "content-transfer-encoding: binary"),
                Arrays.asList(head[0].toLowerCase(Locale.ROOT).split("\r\n")));
    }
}
