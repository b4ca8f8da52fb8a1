/*
 * Base for background API calls. It holds the api client, method name and parameter map that
 * subclasses read in doInBackground, and wraps the AsyncTask lifecycle. onPreExecute and
 * onPostExecute report loading start and end to an optional listener. onPostExecute also calls
 * onRefreshTokenExpired when the background work has set refreshTokenExpired.
 */
package fm.xiami.asynctasks;

import android.os.AsyncTask;

import fm.xiami.api.ApiResponse;
import fm.xiami.oauth.XiamiOAuth;

import java.util.HashMap;
import java.util.Map;

/**
 * Re-usable web service request task.
 * 
 * @param <Param>
 * @param <Progress>
 * @param <Result>
 */
public abstract class ApiTask<Param, Progress, Result> extends
        AsyncTask<Param, Progress, Result> {

    XiamiOAuth mApi;

    Map<String, Object> mParams;

    String mMethod;

    OnLoadChangeListener mListener;

    /**
     * Set by subclasses in doInBackground when the token has expired, and read in onPostExecute.
     */
    boolean refreshTokenExpired = false;

    public ApiTask(XiamiOAuth api, String method, Map<String, Object> params) {
        mMethod = method;
        mApi = api;
        mParams = params;

    }

    public ApiTask(XiamiOAuth api, String method) {
        this(api, method, null);
    }

    public interface OnLoadChangeListener {
        public void onLoadChanged(boolean isLoading);
    }

    public void setOnLoadChangeListener(OnLoadChangeListener l) {
        mListener = l;
    }

    protected XiamiOAuth getOAuth() {
        return mApi;
    }

    /**
     * True only for a non-empty string made wholly of lowercase a-z and whitespace: "bad token"
     * gives true, while "Bad", "" and null give false.
     */
    protected static final boolean isNoChinese(String text) {
        return text == null ? false : text.matches("[a-z\\s]+");
    }

    protected abstract Result parse(ApiResponse resp);

    protected abstract void onRefreshTokenExpired();

    protected void setParams(Map<String, Object> params) {
        mParams = params;
    }

    /**
     * Creates the map lazily on first use. When a map came in through the constructor or
     * setParams, the entry is written into that same map, so its owner sees it.
     */
    protected void putParams(String key, Object value) {
        if (mParams == null) {
            mParams = new HashMap<String, Object>();
        }
        mParams.put(key, value);
    }

    @Override
    protected void onPreExecute() {
        if (mListener != null) {
            mListener.onLoadChanged(true);
        }
        super.onPreExecute();
    }

    /**
     * retrieve something to prepare for the background task
     */
    protected void backgroundPrepare() {
        
    }

    /**
     * Loading end is reported to the listener before the expiry callback runs.
     */
    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        if (mListener != null) {
            mListener.onLoadChanged(false);
        }
        if (refreshTokenExpired) {
            onRefreshTokenExpired();
        }
    }
    
    

}
