package com.yunos.tv.app.list;

public abstract class SingleAsyncTask {
	
	private RPCAsyncTask task = null;
	private int id = 0;
	
	public abstract RPCAsyncTask createRPCAsyncTask(RPCAsyncTask.TaskListener listener, int key, String uri, String type, Object params);
	
	/**
	 * The same id with a live task is ignored, so repeated scroll calls don't launch duplicates. A
	 * new id stops the old task first.
	 */
	public void start(RPCAsyncTask.TaskListener listener, int id, String uri, String type, Object params) {
		if (task == null || this.id != id) {
			stop();
			this.id = id;
			task = createRPCAsyncTask(listener, id, uri, type, params);
			task.execute(id);
		}
	}
	
	public int getId() {
		return id;
	}
	
	/**
	 * cancel(false) does not interrupt a running task, so waitSafeCancelled blocks any result not
	 * yet delivered.
	 */
	public void stop() {
		if (task != null) {
			task.cancel(false);
			task.waitSafeCancelled();
			task = null;
		}
	}
}
