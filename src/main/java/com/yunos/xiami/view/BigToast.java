/*
 * Shows a toast centred on screen whose whole view is one centred white text, size 30, on the
 * toast_bg background, for the given duration.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import st.com.xiami.R;

public class BigToast {
	public static void showBigToast(Context ctx, String text, int duration) {
		Toast bigToast = new Toast(ctx);
		bigToast.setDuration(duration);
		bigToast.setGravity(Gravity.CENTER, 0, 0);
		TextView content = new TextView(ctx);
		content.setText(text);
		content.setTextColor(Color.WHITE);
		content.setTextSize(30);
		content.setBackgroundResource(R.drawable.toast_bg);
		content.setGravity(Gravity.CENTER);
		bigToast.setView(content);
		bigToast.show();
	}
}
