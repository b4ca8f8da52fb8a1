/*
 * Checks that SchemeURL.dispatch hands a URI with a known host to onHandle and returns true, and
 * returns false for an unknown host without calling onHandle.
 */
package fm.xiami.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchemeURLTest {

    @Test
    public void aKnownHostIsHandedOnAndAnUnknownOneIsNot() {
        final List<String> handled = new ArrayList<String>();
        SchemeURL scheme = new SchemeURL() {
            public boolean onHandle(Host host, Uri uri) {
                // Records the host and the id query parameter; the expected entry shows the host
                // prints as album.
                handled.add(host + " " + uri.getQueryParameter("id"));
                return true;
            }
        };
        assertTrue(scheme.dispatch(Uri.parse("app://album?id=2001")));
        // The unknown host is not recorded, so the list holds only the album entry.
        assertFalse(scheme.dispatch(Uri.parse("app://nowhere?id=1")));
        assertEquals(List.of("album 2001"), handled);
    }
}
