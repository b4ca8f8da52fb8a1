package com.taobao.statistic;

import android.content.Context;

/**
 * Stand-in for an outside analytics SDK (app statistics). It records nothing and sends nothing.
 */
public class TBS {
	public static void setEnvironment(Context context) {
	}

	public static void setKey(String appKey, String appSecret) {
	}

	public static void setChannel(String channel) {
	}

	public static void init() {
	}

	public static void uninit() {
	}
}
