/*
 * An RPCAsyncTask whose call goes through a JSONRPCClient built from the task's uri, type and
 * params. The client gets the connection timeout, socket timeout and retry count passed to the
 * constructor.
 */
package com.yunos.tv.app.list;

import org.alexd.jsonrpc.JSONRPCClient;

public final class JsonRPCAsyncTask extends RPCAsyncTask {

	private int connectionTimeout = 0;
	private int soTimeout = 0;
	private int retryTimes = 3;

	public JsonRPCAsyncTask(TaskListener listener, int connectionTimeout, int soTimeout, int retryTimes, int key, String uri, String type, Object params) {
		super(listener, key, uri, type, params);
		this.connectionTimeout = connectionTimeout;
		this.soTimeout = soTimeout;
		this.retryTimes = retryTimes;
	}

	@Override
	protected Object rpc(int key) throws FragmentException {
		// A new client is built on every rpc, so these settings apply to this call only. The key
		// from doInBackground becomes the call argument.
		JSONRPCClient client = JSONRPCClient.create(uri, type, params);
		client.setConnectionTimeout(connectionTimeout);
		client.setSoTimeout(soTimeout);
		client.setRetryTimes(retryTimes);
		return client.call(key);
	}
}
