package host;

import android.os.AsyncTask;
import android.os.Looper;

import localserver.LocalApiServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Before each test sets up its application: lets the AsyncTasks that an earlier test left running
 * end and drops what they and other threads posted to the main looper since that test ended, so
 * that none of it runs in this test's setup; then starts the local API server, so the
 * Application's API client already reads the host settings that point at it.
 */
public class LocalServer implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        long end = System.currentTimeMillis() + 10000;
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty())
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (Looper.getMainLooper() != null) { // null before the sandbox's first test
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
        LocalApiServer.start();
    }
}
