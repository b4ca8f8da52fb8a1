/*
 * Runs one remote call as an AsyncTask and reports each phase to a TaskListener, tagged with the
 * task's key. doInBackground reads an Integer id from the execute arguments and calls the
 * subclass's rpc. Still on the background thread, it passes the result to onPostInBackground
 * unless waitSafeCancelled was called. Delivery and the cancel flag share safeCancelLock. Once
 * waitSafeCancelled returns, any delivery in progress has finished and no later one happens.
 */
package com.yunos.tv.app.list;

import android.os.AsyncTask;
import android.util.Log;

import com.yunos.tv.lib.LogConst;

public abstract class RPCAsyncTask extends AsyncTask<Object, Object, Object> {

    public interface TaskListener {
    	void onPreExecute(int key);
    	void onPostInBackground(int key, Object object);
    	void onPostExecute(int key, Object object);
    	void onProgressUpdate(int key, Object... values);
    	void onCancelled(int key);
    	void onError(int key, String message);
    }

    protected int key = 0;
    protected String uri;
    protected String type;
    protected Object params;
    protected boolean isRunning = false;
    protected final TaskListener listener;
    protected Object safeCancelLock = new Object();
    protected volatile boolean needCancel = false;

    public RPCAsyncTask(TaskListener listener, int key, String uri, String type, Object params) {
    	this.listener = listener;
    	this.key = key;
    	this.uri = uri;
    	this.type = type;
    	this.params = params;
    }
    
    /**
     * Blocks while a result is being delivered, then marks the task so later results are dropped.
     */
    public void waitSafeCancelled() {
    	synchronized (safeCancelLock) {
    		needCancel = true;
    	}
    }

    @Override
    protected void onPreExecute() {
    	isRunning = true;
        if(listener != null) {
        	listener.onPreExecute(key);
        }
    }
    
    protected abstract Object rpc(int taskKey) throws FragmentException;
    
    @Override
    protected Object doInBackground(Object... params) {
		Object result = null;
    	try {
			// The first execute argument must be an Integer. SingleAsyncTask passes the request
			// id.
			int id = (Integer) params[0];
			result = rpc(id);
		} catch (FragmentException e) {
			Log.v(LogConst.TAG_LIST, "Caught: " + e, e);
			if (listener != null) {
				// The listener's onError gets the exception code as its key, not the task key.
				listener.onError(e.getCode(), e.getMessage());
			}
			return null;
		}
        synchronized (safeCancelLock) {
			if(!needCancel) {
		        if(listener != null && result != null) {
		        	listener.onPostInBackground(key, result);
		        }
			} else {
				// Clearing the result also keeps onPostExecute from forwarding it.
				result = null;
			}
		}
        return result;
    }

    @Override
    protected void onPostExecute(Object result) {
        if(listener != null && result != null) {
        	listener.onPostExecute(key, result);
        }
        isRunning = false;
    }

    @Override
    protected void onProgressUpdate(Object... values) {
        if(listener != null) {
        	listener.onProgressUpdate(key, values);
        }
    }

    @Override
    protected void onCancelled() {
    	if (listener != null) {
    		listener.onCancelled(key);
    	}
    	isRunning = false;
    }

    public boolean isRunning() {
    	return isRunning;
    }
}
