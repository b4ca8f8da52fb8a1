/*
 * Checks NetworkManager's connectivity tracking. The test fakes the active network through
 * Robolectric's ConnectivityManager shadow, sends CONNECTIVITY_ACTION, and idles the main looper
 * so the receiver runs before each assertion. There are three broadcasts: no network, connected
 * wifi, and no network again after unregistering, and the listener should hear only the first two.
 */
package com.yunos.tv.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkManagerTest {

	@Test
	public void connectivityBroadcastReachesListenersUntilUnregistered() {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkManager manager = NetworkManager.instance();
		manager.init(app);
		final List<String> heard = new ArrayList<String>();
		NetworkManager.INetworkListener listener = new NetworkManager.INetworkListener() {
			@Override
			public void onNetworkChanged(boolean isConnected, NetConnectionType lastType, NetConnectionType currentType) {
				// Each event is stored as "connected last->current", for example "true
				// none->wifi".
				heard.add(isConnected + " " + lastType + "->" + currentType);
			}
		};
		manager.registerStateChangedListener(listener);

		// No active network is expected to read as disconnected, with the type none.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Registered receivers get the broadcast only when the main looper runs, so each state
		// check waits for this idle.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(manager.isNetworkConnected());

		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(manager.isNetworkConnected());

		// The third broadcast comes after unregistering, so it must not add a third event.
		manager.unregisterStateChangedListener(listener);
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(2, heard.size());
		// Only the start and end of the first event are checked, because its previous type depends
		// on state from before the test.
		assertTrue(heard.get(0), heard.get(0).startsWith("false ") && heard.get(0).endsWith("->none"));
		assertEquals("true none->wifi", heard.get(1));
	}
}
