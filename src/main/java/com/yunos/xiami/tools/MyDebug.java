/*
 * Writes info-level log messages, under the tag "pj" unless a tag is given.
 */
package com.yunos.xiami.tools;

import android.util.Log;

public class MyDebug {
	
	public static void printFromPJ(String msg) {
		Log.i("pj", msg);
	}

	public static void printFromPJ(String TAG, String msg) {
		Log.i(TAG, msg);
	}
}
