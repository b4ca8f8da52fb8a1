/*
 * Posts a raw string body in the background and keeps the reply as a string. It fails at once when
 * the network is down and retries up to three times on any exception. The outcome goes to the
 * listener unless callbacks are skipped or the listener has been cleared.
 */
package com.yunos.tv.task;

import com.yunos.tv.net.exception.DataErrorEnum;
import com.yunos.tv.net.http.HttpRequestProcessor;
import com.yunos.tv.network.NetworkManager;

public class RawRequestTask extends RequestTask<Object, String, Integer> {

    private static final int MAX_RETRY_COUNT = 3;

    private String response;

    private String request;

    public RawRequestTask(Object requestId, String request,
            String requestUrl, String requestPrefix, String[] cookieKeys) {
        super(requestId, requestUrl, requestPrefix, cookieKeys);
        this.request = request;
    }

    @Override
    public Integer doInBackground(Object... params) {
        // Connectivity is checked before cancellation, so an offline task reports failure rather
        // than cancellation and makes no attempt.
        if (!NetworkManager.instance().isNetworkConnected()) {
            return DataErrorEnum.POST_DATA_FAILED.getCode();
        }
        if (needCancel) {
            return DataErrorEnum.POST_DATA_CANCELED.getCode();
        }

        HttpRequestProcessor processor = new HttpRequestProcessor();
        int retryCount = 0;
        while (retryCount < MAX_RETRY_COUNT) {
            try {
                response = processor.doRawPost(request, requestUrl, requestPrefix, cookieKeys);
                break;
            } catch (Exception e) {
                ++retryCount;
                if (retryCount >= MAX_RETRY_COUNT) {

                    return DataErrorEnum.POST_DATA_FAILED.getCode();
                }
            }
        }

        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        // The listener is null after RequestTaskManager.cancelRequest, and the result is then
        // dropped.
        if (skipPostExecute || listener == null) {
            return;
        }

        if (result.intValue() == 0 && response != null) {
            listener.onSuccess(requestId, response);
        } else {

            listener.onError(requestId, result);
        }
    }
}
