/*
 * Posts a serializable request in the background and parses the reply into classOfO, retrying up
 * to three times on DataException. The result is then reported to the listener on the UI thread.
 * The response field carries the parsed data from doInBackground to onPostExecute.
 */
package com.yunos.tv.task;

import com.yunos.tv.net.exception.DataErrorEnum;
import com.yunos.tv.net.exception.DataException;
import com.yunos.tv.net.http.HttpRequestProcessor;

import java.io.Serializable;

public class GenericRequestTask<I extends Serializable, O extends Serializable> extends
        RequestTask<Void, O, Integer> {

    private static final int MAX_RETRY_COUNT = 3;

    private O response;

    private Class<O> classOfO;

    private I request;

    public GenericRequestTask(Object requestId, I request,
            Class<O> classOfO, String requestUrl, String requestPrefix, String[] cookieKeys) {
        super(requestId, requestUrl, requestPrefix, cookieKeys);
        this.request = request;
        this.classOfO = classOfO;
    }

    @Override
    public Integer doInBackground(Void... params) {
        // Cancellation is checked only once, before the first attempt; setting the flag later does
        // not stop the retries.
        if (needCancel) {
            return DataErrorEnum.POST_DATA_CANCELED.getCode();
        }

        HttpRequestProcessor processor = new HttpRequestProcessor();
        int retryCount = 0;
        while (retryCount < MAX_RETRY_COUNT) {
            try {
                response = processor.doGenericPost(request, classOfO, requestUrl, requestPrefix,
                        cookieKeys);
                break;
            } catch (DataException e) {
                // Failed attempts are not reported one by one; onPostExecute reports the result.
                ++retryCount;
                // With three failures retryCount goes 1, 2, 3, and the third returns the failure
                // code. A success breaks out with the code still 0.
                if (retryCount >= MAX_RETRY_COUNT) {

                    return DataErrorEnum.POST_DATA_FAILED.getCode();
                }
            }
        }

        // 0 means success, but onPostExecute also requires a non-null response before calling
        // onSuccess.
        return 0;
    }

    @Override
    public void onPostExecute(Integer result) {
        // When set, neither onSuccess nor onError is called.
        if (skipPostExecute) {
            return;
        }

        if (result.intValue() == 0 && response != null) {

            listener.onSuccess(requestId, response);
        } else {

            listener.onError(requestId, result);
        }
    }

}
