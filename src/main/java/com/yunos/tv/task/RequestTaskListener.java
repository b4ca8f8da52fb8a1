/*
 * Callbacks a finished request task reports to, keyed by its request id.
 */
package com.yunos.tv.task;

public interface RequestTaskListener {
	void onSuccess(Object requestId, Object response);

	void onError(Object requestId,int errorCode);
}
