/*
 * Callback that receives a connectivity change as a single connected flag.
 */
package com.yunos.tv.app.list;

public interface StateChangedListener {
	void onConnectivityChanged(boolean isConnected);
}
