/*
 * Runs with an FmApplication subclass as the application, removes the package's application
 * meta-data, and checks that each getter then gives its default.
 */
package fm.xiami.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.yunos.xiami.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = FmApplicationTest.App.class)
public class FmApplicationTest {
    public static class App extends FmApplication {
    }

    /** An app whose manifest has no application meta-data reads each value as missing, also through
     * the main screen's reader. */
    @Test
    public void withoutMetaDataTheGettersGiveFalseNullAndZero() {
        App app = (App) RuntimeEnvironment.getApplication();
        // The meta-data is cleared on the package info the shadow package manager hands out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = null;
        // onCreate runs again after the clearing so the app reads the package info without
        // meta-data.
        app.onCreate();
        assertFalse(app.getMetaBoolean(FmApplication.KEY_LOGABLE));
        assertNull(app.getMetaString("UMENG_CHANNEL"));
        assertEquals(0, app.getMetaInt("UMENG_CHANNEL"));
        // MainActivity's reader gives an empty string where the application's gives null.
        assertEquals("", MainActivity.getMetaString(app, "UMENG_CHANNEL"));
    }
}
