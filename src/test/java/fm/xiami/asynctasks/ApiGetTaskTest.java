/*
 * Runs ProgressBarApiGetTask against the local API server to check ApiGetTask's cache and its
 * progress bar. task builds a task for an id 2001 request whose parse returns the raw reply and
 * whose onPostExecute appends it to replies; run executes a task and polls the main looper until a
 * new reply appears. The cache test shares a map-backed CacheStore among three tasks; the progress
 * test records the bar's visibility at each load change.
 */
package fm.xiami.asynctasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import fm.xiami.api.ApiResponse;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.oauth.XiamiOAuthTest;

import localserver.LocalApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiGetTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final FrameLayout root = new FrameLayout(app);
    /**
     * Replies in completion order; run reads the first one added after it starts.
     */
    private final List<ApiResponse> replies = new ArrayList<ApiResponse>();

    private XiamiOAuth api() {
        // The server is started before the client that talks to it is built.
        LocalApiServer.start();
        return new XiamiOAuth(app, "tvmusic", new XiamiOAuthTest.Data());
    }

    private ProgressBarApiGetTask<ApiResponse> task(XiamiOAuth api, String method) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("id", 2001);
        return new ProgressBarApiGetTask<ApiResponse>(app, root, api, method, params) {
            protected ApiResponse parse(ApiResponse resp) {
                return resp;
            }

            protected void onRefreshTokenExpired() {
            }

            protected void onPostExecute(ApiResponse resp) {
                super.onPostExecute(resp);
                replies.add(resp);
            }
        };
    }

    /** Runs the task to its end and gives its reply. */
    private ApiResponse run(ApiGetTask<ApiResponse> task) throws InterruptedException {
        int before = replies.size();
        task.execute();
        // At most 500 polls of 10 ms, about five seconds; if no reply arrives, replies.get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 500 && replies.size() == before; i++) {
            Thread.sleep(10);
            // Runs the onPostExecute the task posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return replies.get(before);
    }

    @Test
    public void onlyASuccessfulReplyIsCachedAndAHitNeedsNoRequest() throws Exception {
        final Map<String, ApiResponse> cache = new HashMap<String, ApiResponse>();
        ApiGetTask.CacheStore store = new ApiGetTask.CacheStore() {
            public void put(String key, ApiResponse r) {
                cache.put(key, r);
            }

            public ApiResponse get(String key) {
                return cache.get(key);
            }
        };
        XiamiOAuth api = api();
        ApiGetTask<ApiResponse> fresh = task(api, "Albums.detail");
        fresh.enableCache(store);
        ApiResponse album = run(fresh);
        // The successful reply is stored, giving exactly one entry.
        assertTrue(album.isSuccess());
        assertEquals(1, cache.size());

        // With a null client no request can be made, so the reply must come from the cache;
        // assertSame shows the stored object itself is returned.
        ApiGetTask<ApiResponse> cached = task(null, "Albums.detail");
        cached.enableCache(store);
        assertSame(album, run(cached));

        ApiGetTask<ApiResponse> refused = task(api, XiamiOAuth.METHOD_MEMBERS_SHOWUSER);
        refused.enableCache(store);
        // The refused reply is not stored, so the cache still has one entry.
        assertFalse(run(refused).isSuccess());
        assertEquals(1, cache.size());
    }

    @Test
    public void theProgressBarShowsWhileTheRequestRuns() throws Exception {
        final ProgressBar bar = new ProgressBar(app);
        bar.setId(android.R.id.progress);
        // Starting GONE makes every recorded value one the task set.
        bar.setVisibility(View.GONE);
        root.addView(bar);
        final List<Integer> shown = new ArrayList<Integer>();
        ProgressBarApiGetTask<ApiResponse> task = task(api(), XiamiOAuth.METHOD_RADIOS_INFO);
        task.setOnLoadChangeListener(new ApiTask.OnLoadChangeListener() {
            public void onLoadChanged(boolean isLoading) {
                shown.add(bar.getVisibility());
            }
        });
        assertTrue(run(task).isSuccess());
        // The bar is visible when loading starts and invisible when it ends.
        assertEquals(Arrays.asList(View.VISIBLE, View.INVISIBLE), shown);
    }
}
