/*
 * Checks XiamiOAuth's sign-in against the local API server. A wrong password fails with
 * LoginFailedException, and the right one returns the user. A stored token marked expired is
 * traded for a new one before the next API call. Data is an in-memory AccessData that the other
 * tests reuse: it keeps tokens in a map and signs text by hashing it with a fixed suffix.
 */
package fm.xiami.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.content.ContextWrapper;

import fm.xiami.api.User;
import fm.xiami.exception.LoginFailedException;

import localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XiamiOAuthTest {
    private static final String EMAIL = "listener@example.com";

    /** Keeps the tokens and signs the requests as the contract between the parts says. */
    public static class Data implements XiamiOAuth.AccessData {
        /**
         * Public, so tests can read and overwrite stored tokens directly; strings and longs share
         * the one map.
         */
        public final Map<String, Object> stored = new HashMap<String, Object>();

        public String getSignedData(Context context, String raw) {
            try {
                // The signature is the md5 of the raw text with the suffix appended; any checked
                // exception from md5 is rethrown unchecked.
                return XiamiOAuth.md5(raw + "tvmusic-secret");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        public String getString(ContextWrapper context, String key) {
            return (String) stored.get(key);
        }

        public int putString(ContextWrapper context, String key, String value) {
            stored.put(key, value);
            return 0;
        }

        public int putLong(ContextWrapper context, String key, long value) {
            stored.put(key, value);
            return 0;
        }

        public long getLong(ContextWrapper context, String key) {
            // A key never stored reads as 0 rather than failing.
            return stored.containsKey(key) ? (Long) stored.get(key) : 0;
        }
    }

    @Test
    public void logsInRefreshesAnExpiredTokenAndRefusesAWrongPassword() throws Exception {
        // The base URL returned by start is used to build the expected avatar URL.
        String base = LocalApiServer.start();
        Data data = new Data();
        XiamiOAuth oauth = new XiamiOAuth(RuntimeEnvironment.getApplication(), "tvmusic", data);
        try {
            oauth.authorize(EMAIL, "not-the-password");
            fail();
        } catch (LoginFailedException e) {
            // A refused login surfaces the server's message text unchanged.
            assertEquals("邮箱或密码错误", e.getMessage());
        }

        User user = oauth.authorize(EMAIL, "tvmusic123");
        assertEquals(base + "/cover/user/9001_1.png", user.getAvatarUrl());

        // The stored token has expired: the next request first trades the refresh token.
        Object first = data.stored.get("access_token");
        // An expiry of 1 ms after the epoch is long past, which forces a refresh on the next
        // request.
        data.putLong(null, "expiration_mill", 1);
        oauth.setUserId(EMAIL);
        assertEquals(EMAIL, oauth.getUserId());
        // The user info call succeeds only if the refresh worked; the token then differs from the
        // one captured before.
        assertTrue(oauth.getResponse(XiamiOAuth.METHOD_MEMBERS_SHOWUSER, null).isSuccess());
        assertNotEquals(first, data.stored.get("access_token"));
        // The new expiry is stored as a future time in milliseconds.
        assertTrue(data.getLong(null, "expiration_mill") > System.currentTimeMillis());
    }
}
