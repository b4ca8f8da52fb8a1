/*
 * Converts dp to pixels with the system display's density.
 */
package com.yunos.xiami.util;

import android.content.res.Resources;

/**
 * Unit conversion with the screen's density.
 */
public class DisplayUtil {
	public static int dip2px(int dp) {
		float density = Resources.getSystem().getDisplayMetrics().density;
		// Adding 0.5 rounds the result: 3dp at density 1.5 gives 5.
		return (int) (dp * density + 0.5f);
	}
}
