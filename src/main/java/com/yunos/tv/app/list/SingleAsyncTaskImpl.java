/*
 * Makes each request a JsonRPCAsyncTask with connection and socket timeouts of 10000 and a retry
 * count of 1.
 */
package com.yunos.tv.app.list;

public final class SingleAsyncTaskImpl extends SingleAsyncTask {
	
	public RPCAsyncTask createRPCAsyncTask(RPCAsyncTask.TaskListener listener, int id, String uri, String type, Object params) {
		return new JsonRPCAsyncTask(listener, 10000, 10000, 1, id, uri, type, params);
	}
}
