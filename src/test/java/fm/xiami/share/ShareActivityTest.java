/*
 * Drives the share popup end to end under Robolectric. It authorizes an account through the
 * application's OAuth object and launches ShareActivity for a song heard on a radio. It then waits
 * until the background load shows the service list, and checks the hint text, the toggles'
 * starting states and both submit outcomes. The popup's data arrives through posted messages, so
 * every check after setup polls the main looper instead of asserting at once.
 */
package fm.xiami.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import fm.xiami.app.FmApplication;
import fm.xiami.boas.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    /**
     * Polls up to 500 times, 10 ms apart, for about five seconds in all, and runs whatever is
     * queued on the main looper after each sleep. Background results reach the views only through
     * that looper, so without the idle call the condition could never turn true. The last assert
     * fails the test if time runs out.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A song heard on a radio: the hint names both, and the post goes to the checked services. */
    @Test
    public void showsTheBoundServicesAndPostsTheMessage() throws Exception {
        FmApplication app = (FmApplication) RuntimeEnvironment.getApplication();
        app.getOAuth().authorize("listener@example.com", "tvmusic123");
        // The radio id in the extras is what makes the hint name a radio as well as the song.
        Intent intent = new Intent(app, ShareActivity.class).putExtra(ShareActivity.ID, 3005L)
                .putExtra(ShareActivity.TYPE, 313).putExtra(ShareActivity.RADIO_ID, 11);
        final ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // setup() returns before the services arrive, and the list turns visible only once they
        // are filled in.
        waitUntil(() -> activity.findViewById(R.id.share_to_list).getVisibility() == View.VISIBLE);
        assertEquals("在电台「白羊座」听到《夏日信笺》- 江小禾",
                ((TextView) activity.findViewById(R.id.share_hint)).getText().toString());
        ToggleButton qzone = (ToggleButton) activity.findViewById(R.id.share_to_qq);
        // Bound services start checked and an unbound one starts unchecked.
        assertTrue(((ToggleButton) activity.findViewById(R.id.share_to_weibo)).isChecked());
        assertTrue(((ToggleButton) activity.findViewById(R.id.share_to_renren)).isChecked());
        assertFalse(qzone.isChecked());

        // The unbound service is refused by the server and the popup stays open.
        qzone.setChecked(true);
        // Checking an unbound service sends the bind broadcast at once, before any submit, and it
        // is the first broadcast of this test.
        assertEquals("fm.xiami.go_share_bind", shadowOf(app).getBroadcastIntents().get(0).getAction());
        ((TextView) activity.findViewById(R.id.share_content)).setText(" Listen to this ");
        activity.findViewById(R.id.submit).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("service_not_binded", ShadowToast.getTextOfLatestToast());
        // A refused post shows the server's error text as a toast and leaves the popup open, so
        // the selection can still be changed.
        assertFalse(activity.isFinishing());

        // With only bound services checked the post succeeds, the second toast of the test is the
        // success text, and the activity finishes.
        qzone.setChecked(false);
        activity.findViewById(R.id.submit).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }
}
