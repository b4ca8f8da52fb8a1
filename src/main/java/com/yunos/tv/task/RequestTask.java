/*
 * Base for request tasks built on AsyncTask. It holds the request id, URL, prefix and cookie keys
 * for subclasses, a listener for results, a flag to skip result delivery, and a cancel flag that
 * subclasses check before sending.
 */
package com.yunos.tv.task;

import android.os.AsyncTask;

public abstract class RequestTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	/**
	 * Static, so every task instance synchronizes on the same lock object.
	 */
	protected static Object safeCancelLock = new Object();

	// 为true时表示已请求取消，任务开始执行时不再发起请求
	protected volatile boolean needCancel = false;
	
	protected boolean skipPostExecute;

	protected RequestTaskListener listener;

	protected Object requestId;

	protected String requestUrl;

	protected String requestPrefix;
	
	protected String[] cookieKeys;

	public RequestTask(Object requestId, String requestUrl,
			String requestPrefix, String[] cookieKeys) {
		this.requestId = requestId;
		this.requestUrl = requestUrl;
		this.requestPrefix = requestPrefix;
		this.cookieKeys = cookieKeys;
	}
	
	public boolean isSkipPostExecute() {
		return skipPostExecute;
	}

	public void setSkipPostExecute(boolean skipPostExecute) {
		this.skipPostExecute = skipPostExecute;
	}

	public RequestTaskListener getListener() {
		return listener;
	}

	public void setListener(RequestTaskListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets the flag under the shared lock and returns; it does not block until the task stops.
	 */
	public void waitSafeCancelled() {
		synchronized (safeCancelLock) {
			this.needCancel = true;
		}

	}

	public boolean needCancel() {
		return this.needCancel;
	}
}
