/*
 * Small static helpers for the screens: a connectivity check, a free-space check against a fixed
 * limit, the shared no-network dialog, image requests for LruResourceManager, and dp-to-pixel
 * conversion.
 */
package com.yunos.xiami;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.StatFs;

import com.yunos.cloudzone.util.NetworkUtils;
import com.yunos.tv.resource.LruResourceManager;
import com.yunos.tv.resource.ObjectFactory;

/**
 * The app's helpers for the network, storage, images and sizes.
 */
public class Util {
	/** Free space the cover cache needs, in bytes. */
	private static final long MIN_FREE_SPACE = 5L * 1024 * 1024;

	/**
	 * True when a data connection is up. The screens pass true and background work false; callers
	 * tell the user themselves, so the answer is the same either way.
	 */
	public static boolean CheckNetwork(Context context, boolean fromScreen) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network, or one that is not yet connected, gives false.
		return info != null && info.isConnected();
	}

	/** True when the internal cache folder, where the cover cache lives, has room for it. */
	public static boolean checkStorageSpace(Context context, boolean internal) {
		StatFs stat = new StatFs(context.getCacheDir().getAbsolutePath());
		// The limit is 5 × 1024 × 1024 = 5242880 bytes, measured on the volume that holds the
		// app's cache folder.
		return stat.getAvailableBytes() >= MIN_FREE_SPACE;
	}

	public static Dialog createNoNetworkDialog(Context context) {
		return NetworkUtils.createNoNetworkDialog(context);
	}

	/** The request for the image at url, decoded by factory (null: a plain image). */
	public static LruResourceManager.Request getImageResourceRequest(String url, ObjectFactory factory) {
		// A null factory makes LruResourceManager decode with its default ImageFactory.
		return new LruResourceManager.Request(url, factory);
	}

	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
		// plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
