/*
 * Offers a check for whether an active network is connected, and a shared static flag that decides
 * whether a network error may be shown as a toast.
 */
package com.yunos.commons.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkManager {

    /**
     * Whether a network error may be shown as a toast; cleared while the no-network dialog is up.
     */
    public static boolean needToast = true;

    private NetworkManager() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network the info is null, which counts as unavailable.
        return info != null && info.isConnected();
    }
}
