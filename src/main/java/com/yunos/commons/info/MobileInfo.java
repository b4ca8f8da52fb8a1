/*
 * Converts dp to pixels with the display density, adding 0.5 before truncating; 10 dp at density
 * 1.5 gives 15.5, which becomes 15.
 */
package com.yunos.commons.info;

import android.content.Context;

public final class MobileInfo {

	private MobileInfo() {
	}

	/**
	 * Density-independent pixels to pixels, rounded.
	 */
	public static int dip2px(Context context, float dip) {
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
