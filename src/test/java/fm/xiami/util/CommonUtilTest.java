/*
 * Checks small helpers by reading their effects back from Robolectric's shadows of system
 * services. It covers byte counts in readable units, distinct generated view ids, text copied to
 * the clipboard, a service found among the running services, and a recorded vibration.
 */
package fm.xiami.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Vibrator;

import fm.xiami.service.AbstractListMusicServiceTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void sizesIdsClipboardRunningServicesAndVibration() {
        Application app = RuntimeEnvironment.getApplication();
        // Units step by 1024: 1536 / 1024 gives 1.5 KB, and 5242880 is 5 × 1024 × 1024, shown with
        // one decimal as 5.0 MB. Below 1024 the count is shown whole, in bytes.
        assertEquals("512 B", CommonUtil.toReadableSize(512));
        assertEquals("1.5 KB", CommonUtil.toReadableSize(1536));
        assertEquals("5.0 MB", CommonUtil.toReadableSize(5242880));
        // Two calls in a row must hand out two different ids.
        assertNotEquals(CommonUtil.generateViewId(), CommonUtil.generateViewId());

        CommonUtil.copyToClipBoard(app, "a song");
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("a song", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, AbstractListMusicServiceTest.Service.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The shadow reports this single service as running, so a true result means the helper
        // matched it by its component class.
        shadowOf(am).setServices(Collections.singletonList(running));
        assertTrue(CommonUtil.isServiceRunning(AbstractListMusicServiceTest.Service.class, app));

        HardwareUtil.vibrate(app, 300);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration passed to vibrate, so both the state and the 300 ms can
        // be read back.
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(300, shadowOf(vibrator).getMilliseconds());
    }
}
