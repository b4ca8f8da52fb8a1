/*
 * Singleton that starts one request task per request id and keeps them in a concurrent map so
 * callers can cancel them by id. Starting a request first cancels any task already registered
 * under the same id.
 */
package com.yunos.tv.task;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;

public final class RequestTaskManager {

    public static final RequestTaskManager instance = new RequestTaskManager();

    private RequestTaskManager() {
        taskMap = new ConcurrentHashMap<Object, RequestTask<?, ?, ?>>();
    }

    public static RequestTaskManager getInstance() {
        return instance;
    }

    private ConcurrentHashMap<Object, RequestTask<?, ?, ?>> taskMap = null;

    public void doRawRequest(
            Object reqId, String reqData, String requestUrl, String reqPrefix, String[] cookieKeys,
            RequestTaskListener listener) {
        // Cancelling first means a repeated id replaces the earlier task, whose listener is
        // detached so its late results are not delivered.
        this.cancelRequest(reqId);
        RequestTask<?, ?, ?> newTask = new RawRequestTask(reqId, reqData, requestUrl, reqPrefix,
                cookieKeys);
        // cancelRequest has just removed the entry, so the new task is normally stored. If another
        // task was registered in between, that one stays mapped.
        taskMap.putIfAbsent(reqId, newTask);
        newTask.setListener(listener);
        // The listener is set before execute so results can reach it.
        newTask.execute();
    }

    public <I extends Serializable, O extends Serializable> void doGenericRequest(
            Object reqId, I reqData, Class<O> classOfO, String requestUrl, String reqPrefix,
            String[] cookieKeys, RequestTaskListener listener) {
        this.cancelRequest(reqId);
        // Typed as its own class so execute() passes the Void[] that doInBackground takes.
        GenericRequestTask<I, O> newTask = new GenericRequestTask<I, O>(reqId, reqData, classOfO,
                requestUrl, reqPrefix, cookieKeys);
        taskMap.putIfAbsent(reqId, newTask);
        newTask.setListener(listener);
        newTask.execute();
    }

    public void cancelRequest(Object reqId) {
        RequestTask<?, ?, ?> task = taskMap.get(reqId);

        if (task != null) {
            // cancel(true) may interrupt a running task, and AsyncTask then calls onCancelled
            // instead of onPostExecute. The needCancel flag only matters if doInBackground has not
            // yet checked it.
            task.cancel(true);
            task.waitSafeCancelled();
            taskMap.remove(reqId);

            // With the listener cleared, RawRequestTask.onPostExecute has no one to notify.
            task.setListener(null);
        }
    }
}
