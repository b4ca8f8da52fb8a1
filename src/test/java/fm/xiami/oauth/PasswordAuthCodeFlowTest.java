/*
 * Runs PasswordAuthCodeFlow, built on the Google OAuth client, against a loopback HttpServer that
 * acts as the token endpoint. The server parses each form-encoded POST into form and records the
 * User-Agent header. It answers with whatever status and reply the test set beforehand, so each
 * test sets those two fields before its request and reads form afterwards. Credentials go into a
 * SharedPreferencesCredentialStore backed by XiamiOAuthTest.Data. A server is created for each
 * test instance and stopped after each test.
 */
package fm.xiami.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.ClientParametersAuthentication;
import com.google.api.client.auth.oauth2.TokenResponseException;
import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.gson.GsonFactory;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PasswordAuthCodeFlowTest {
    /**
     * Cleared on every request, so it always holds the fields of the latest request only.
     */
    private final Map<String, String> form = new HashMap<String, String>();
    private String userAgent;
    /**
     * status and reply must both be set before a request reaches the handler.
     */
    private int status;
    private String reply;
    private final HttpServer server;
    private final XiamiOAuthTest.Data data = new XiamiOAuthTest.Data();

    public PasswordAuthCodeFlowTest() throws Exception {
        // Port 0 picks a free port; flow() reads the port back after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/oauth2/token", exchange -> {
            form.clear();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Each pair is split at its first "=" only, and values are URL-decoded, so a hashed
            // password or an email survives intact.
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(kv[0], URLDecoder.decode(kv[1], "UTF-8"));
            }
            userAgent = exchange.getRequestHeaders().getFirst("User-Agent");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            // The length sent is the byte count of the UTF-8 reply, not its character count.
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /** Built as XiamiOAuth builds it, on the token URL of the loopback server. */
    private PasswordAuthCodeFlow flow() {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api/oauth2/token";
        // The client id is passed with a null secret, so the body carries client_id and no
        // client_secret, as the expected form confirms.
        return new PasswordAuthCodeFlow.Builder(BearerToken.authorizationHeaderAccessMethod(),
                new NetHttpTransport(), new GsonFactory(), new GenericUrl(url),
                new ClientParametersAuthentication("key1", null), "key1")
                .setCredentialStore(new SharedPreferencesCredentialStore(
                        RuntimeEnvironment.getApplication(), data)).build();
    }

    @Test
    public void passwordGrantPostsTheFormAndKeepsTheTokens() throws Exception {
        status = 200;
        reply = "{\"access_token\":\"at1\",\"refresh_token\":\"rt1\",\"expires_in\":3600,"
                + "\"token_type\":\"bearer\"}";
        PasswordAuthCodeFlow flow = flow();
        // The third argument of newTokenRequest comes out as the User-Agent header; the credential
        // is stored under the email, which loadCredential uses below.
        flow.createAndStoreCredential(flow.newTokenRequest("me@example.com", XiamiOAuth.md5("pw"),
                "ua/1").execute(), "me@example.com");

        Map<String, String> expected = new HashMap<String, String>();
        expected.put("grant_type", "password");
        expected.put("username", "me@example.com");
        expected.put("password", XiamiOAuth.md5("pw"));
        expected.put("client_id", "key1");
        assertEquals(expected, form);
        assertEquals("ua/1", userAgent);
        // Reading the credential back from the store shows that the refresh token from the reply
        // was kept.
        assertEquals("rt1", flow.loadCredential("me@example.com").getRefreshToken());
    }

    @Test
    public void aRefusedRefreshGivesTheTokenError() throws Exception {
        // A 400 reply with an error body makes execute throw TokenResponseException carrying that
        // error.
        status = 400;
        reply = "{\"error\":\"invalid_grant\"}";
        try {
            flow().refreshTokenRequest("rt1").execute();
            fail();
        } catch (TokenResponseException e) {
            assertEquals("invalid_grant", e.getDetails().getError());
        }
        // The refused request was still received and parsed, so its form can be checked.
        assertEquals("refresh_token", form.get("grant_type"));
        assertEquals("rt1", form.get("refresh_token"));
        assertEquals("key1", form.get("client_id"));
    }
}
