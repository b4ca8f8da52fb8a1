/*
 * The concrete remote list. It starts page requests through the SingleAsyncTask when the network
 * is connected; otherwise it reports a network error to the provider. Saved state is restored
 * before the base class builds its proxy. After each request finishes, a toast shows any new
 * exception message, and loading is tried again when the result is a Throwable or null.
 */
package com.yunos.tv.app.list;

import android.content.Context;
import android.os.Bundle;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Toast;

import com.yunos.tv.lib.SdkLib;
import com.yunos.tv.network.NetworkManager;

public class RemoteListImpl extends AbsRemoteList {

	public static final String CALL_TYPE_KEY = "callType";
	public static final String PARAMETERS_KEY = "parameters";
	public static final String CUSTOM_KEY = "custom";
	/**
	 * Starts as the text "null". It holds the last message shown, so the same text is not shown
	 * twice in a row. A cause with a null message also becomes "null" and so gives no toast.
	 */
	private String lastExceptionMessage = String.valueOf((Object) null);

	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor region
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public RemoteListImpl(Provider provider) {
		super(provider);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// interface implements entity region
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public void onViewCreated(Context context, AdapterView<Adapter> adaptiveView, Bundle args, Bundle state) {
		if (args != null) {
			setTaskParams(args.getString(CALL_TYPE_KEY), args.getBundle(PARAMETERS_KEY));
		}
		// Restoring first gives the base class a non-null tableName, so it reuses the saved table
		// name instead of making a new one.
		if (state != null) {
			onRestoreInstanceState(state);
		}
		super.onViewCreated(context, adaptiveView, args, state);
	}

	protected final void setTaskParams(String type, Bundle bundle) {
	}

	private final boolean queryIsValid() {
		return true;
	}
	
	public void startMoreTask() {
		if (queryIsValid()) {
			if (NetworkManager.instance().isNetworkConnected()) {
				// The id changes after each completed or failed request. While a request is
				// pending, repeated calls carry the same id and SingleAsyncTask ignores them.
				task.start(this, getTaskId(), provider.getQueryURI(), provider.getHttpType(), provider.getParams());
			} else {
				provider.onError(FragmentEnum.NETWORK_EXCEPTION.getCode(),FragmentEnum.NETWORK_EXCEPTION.getMsg());
			}
		}
	}

	public void onPostExecute(int key, Object result) {
		super.onPostExecute(key, result);
		if (result instanceof Throwable) {
			Throwable throwable = (Throwable) result;
			Throwable cause = throwable.getCause();
			// This is true only when a cause exists.
			if (cause instanceof Throwable) {
				String message = String.valueOf(cause.getMessage());
				if (!message.equals(lastExceptionMessage)) {
					lastExceptionMessage = message;
					Toast.makeText(SdkLib.instance().getApplicationContext(), message, Toast.LENGTH_LONG).show();
				}
			}
			// Loading is tried again right away. After super bumped taskId, this starts a new
			// request if the list is still at its bottom and running.
			startTask();
		} else if (result == null) {
			startTask();
		}
	}


	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	public void onError(int key, String message) {
		super.onError(key, message);
		// The base call bumps taskId first. The key here is the error code supplied by
		// RPCAsyncTask.
		provider.onError(key, message);
	}
}
