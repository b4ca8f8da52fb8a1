/*
 * A Robolectric plugin that runs before each test's application is set up, so that work left over
 * from one test in the same JVM does not leak into the next.
 */
package host;

import android.os.AsyncTask;
import android.os.Looper;

import localserver.LocalApiServer;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedMessageQueue;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Before each test sets up its application: lets the AsyncTasks and the player threads that an
 * earlier test left running end or rest, and drops what they and other threads posted to the main
 * looper since that test ended, so that none of it runs in this test's setup; then starts the
 * local API server, so the Application's API client already reads the host settings that point
 * at it.
 */
public class LocalServer implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The wait is capped at ten seconds, after which setup goes on, so a thread that never
        // rests cannot hang the run.
        long end = System.currentTimeMillis() + 10000;
        // Both the queue and the active count are checked, because a task can be queued without
        // running yet.
        while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() || playerBusy())
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early.
                break;
            }
        }
        if (Looper.getMainLooper() != null) { // null before the sandbox's first test
            ((ShadowPausedMessageQueue) Shadow.extract(Looper.getMainLooper().getQueue())).reset();
        }
        LocalApiServer.start();
    }

    /**
     * Whether an earlier test's player still works on its own threads: a load thread runs, or a
     * decoder thread opens its file. Until both rest, either may post to the main looper.
     */
    private static boolean playerBusy() {
        // Threads are matched by name. A decoder thread counts only while RUNNABLE, because a
        // waiting one is at rest.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if ("Load Current".equals(thread.getName())
                    || ("playThread".equals(thread.getName()) && thread.getState() == Thread.State.RUNNABLE)) {
                return true;
            }
        }
        return false;
    }
}
