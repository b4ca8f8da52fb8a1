/*
 * Keeps one shared watcher of the system connectivity broadcast and passes changes of connection
 * type on to registered listeners. init stores the application context and the
 * ConnectivityManager, records the current type and registers mReceiver. Each broadcast then
 * recomputes the type through currentType and, when it differs from mType, calls every listener
 * with the old and new type. Any call that reaches currentType before init throws
 * IllegalStateException.
 */
package com.yunos.tv.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches the connectivity broadcast and tells the registered listeners when the connection type
 * changes. init(Context) must be called once, from the Application, before any other call.
 */
public final class NetworkManager {

	public interface INetworkListener {
		/**
		 * isConnected is true whenever currentType is not none; a switch from wifi to ethernet
		 * arrives as (true, wifi, ethernet).
		 */
		void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType);
	}

	private static final NetworkManager sInstance = new NetworkManager();

	private final CopyOnWriteArrayList<INetworkListener> mListeners = new CopyOnWriteArrayList<INetworkListener>();
	private Context mContext;
	private volatile ConnectivityManager mConnectivityManager;
	/**
	 * The type last seen by init or the receiver; each new reading is compared with it to decide
	 * whether listeners hear anything.
	 */
	private NetConnectionType mType = NetConnectionType.none;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			NetConnectionType last = mType;
			mType = currentType();
			// A broadcast that leaves the type unchanged, such as a second report of the same wifi
			// connection, notifies no one.
			if (last != mType) {
				// The copy-on-write list is iterated over a snapshot, so a listener that
				// unregisters itself here does not disturb the loop.
				for (INetworkListener l : mListeners) {
					l.onNetworkChanged(mType != NetConnectionType.none, last, mType);
				}
			}
		}
	};

	private NetworkManager() {
	}

	public static NetworkManager instance() {
		return sInstance;
	}

	/**
	 * Starts watching the connectivity broadcast; later calls for the same application do nothing.
	 */
	public synchronized void init(Context context) {
		Context app = context.getApplicationContext();
		// Repeated calls from different activities of one app pass the same application context,
		// so the receiver is registered only once.
		if (app == mContext) {
			return;
		}
		mContext = app;
		mConnectivityManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The type is read before the receiver is registered, so a broadcast that reports the same
		// type right after registration changes nothing.
		mType = currentType();
		app.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	public void registerStateChangedListener(INetworkListener listener) {
		// addIfAbsent keeps a listener from being added twice, so it hears each change once.
		mListeners.addIfAbsent(listener);
	}

	public void unregisterStateChangedListener(INetworkListener listener) {
		mListeners.remove(listener);
	}

	public boolean isNetworkConnected() {
		// Asks the system afresh instead of trusting mType.
		return currentType() != NetConnectionType.none;
	}

	private NetConnectionType currentType() {
		if (mConnectivityManager == null) {
			throw new IllegalStateException("NetworkManager.init(Context) was not called");
		}
		NetworkInfo info = mConnectivityManager.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, counts as none.
		if (info == null || !info.isConnected()) {
			return NetConnectionType.none;
		}
		switch (info.getType()) {
		case ConnectivityManager.TYPE_WIFI:
			return NetConnectionType.wifi;
		case ConnectivityManager.TYPE_MOBILE:
			return NetConnectionType.mobile;
		case ConnectivityManager.TYPE_ETHERNET:
			return NetConnectionType.ethernet;
		default:
			return NetConnectionType.other;
		}
	}
}
