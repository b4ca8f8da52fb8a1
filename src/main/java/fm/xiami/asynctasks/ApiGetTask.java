/*
 * Runs an API GET request off the UI thread and hands the response to the subclass's parse. Before
 * execute, a caller may call enableCache so that doInBackground first looks up a key in the given
 * CacheStore. It goes to XiamiOAuth.getResponse only on a miss, and stores successful fresh
 * responses back under the same key. IO or expired-token failures end with a null result, and the
 * expired case flags ApiTask to call onRefreshTokenExpired.
 */
package fm.xiami.asynctasks;

import com.google.gson.JsonIOException;

import fm.xiami.api.ApiResponse;
import fm.xiami.oauth.AuthExpiredException;
import fm.xiami.oauth.XiamiOAuth;
import fm.xiami.util.Log;
import fm.xiami.util.URLUtil;

import java.io.IOException;
import java.util.Map;

/**
 * Task to implement api get method
 * 
 * @param <Result>
 */
public abstract class ApiGetTask<Result> extends ApiTask<Void, Void, Result> {
    /**
     * Pluggable response cache; get must return null on a miss, since doInBackground treats null
     * as the signal to fetch.
     */
    public interface CacheStore {
        public void put(String key, ApiResponse r);

        public ApiResponse get(String key);
    }

    /**
     * request keys the cache by method plus query string, so different parameters get separate
     * entries. name uses one caller-given key shared by every request made through it.
     */
    public static enum CacheKeyBy {
        request,
        name
    }

    CacheKeyBy mKeyPolicy = CacheKeyBy.request;

    CacheStore mCacheStore;

    String mKey;

    boolean mEnableCache = false;

    /**
     * Values are in milliseconds, e.g. TIME_SHORT is 30 × 60 × 1000 = 1,800,000.
     */
    public static final long TIME_SHORT = 30 * 60 * 1000; // 30 minutes

    public static final long TIME_MIDDLE = 24 * 60 * 60 * 1000; // 1 day

    public static final long TIME_LONG = 7L * 24 * 60 * 60 * 1000; // 1 week

    public ApiGetTask(XiamiOAuth api, String method, Map<String, Object> params) {
        super(api, method, params);
    }

    public ApiGetTask(XiamiOAuth api, String method) {
        this(api, method, null);
    }

    /**
     * add cache for this task keyed by the request
     * 
     * @param store
     */
    public void enableCache(CacheStore store) {
        enableCache(store, null);
    }

    /**
     * add cache for this task by the request or the given key
     * 
     * @param store
     * @param cacheKey
     *            null for key by request
     */
    public void enableCache(CacheStore store, String cacheKey) {
        mEnableCache = true;
        mCacheStore = store;
        // A null key falls back to request keying, so the name policy is only chosen with a
        // non-null key.
        mKeyPolicy = cacheKey == null ? CacheKeyBy.request : CacheKeyBy.name;
        mKey = cacheKey;
        Log.d("key:" + mKey);
    }

    @Override
    protected Result doInBackground(Void... params) {
        backgroundPrepare();
        try {
            ApiResponse resp = null;
            // construct key
            StringBuilder q = new StringBuilder();
            if (mParams != null) {
                URLUtil.addQueryParams(mParams.entrySet(), q);
            }
            // prepare the cache key
            String key = null;
            switch (mKeyPolicy) {
                case request:
                    // use request as the key
                    key = mMethod + q.toString();
                    break;
                case name:
                    key = mKey;
                    break;
            }

            // check cache first
            if (mEnableCache) {
                // The lookup runs before the api null check, so a cached response is parsed even
                // without an api instance.
                resp = mCacheStore.get(key);
            }
            // cache miss or no cache
            if (resp == null) {
                // With no api the subclass still gets a failed response to parse rather than a
                // null result.
                if (mApi == null) {
                    return parse(ApiResponse
                            .getFailedResponse("can't get api instance"));
                }
                Log.d("request:" + key);
                resp = mApi.getResponse(mMethod, mParams);
                // Only successful responses are stored, so errors are fetched again next time. A
                // JsonIOException from the store is printed and the fresh response is still
                // parsed.
                if (mEnableCache && resp != null && resp.isSuccess()) {
                    try {
                        mCacheStore.put(key, resp); // cache it
                    } catch (JsonIOException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Log.v("cache hint");
            }

            return parse(resp);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (AuthExpiredException e) {
            e.printStackTrace();
            // Read in ApiTask.onPostExecute, which then calls onRefreshTokenExpired on the UI
            // thread.
            refreshTokenExpired = true;
        }
        // Reached only after an IOException or AuthExpiredException.
        return null;

    }

}
