/*
 * Vibrates for the given number of milliseconds on Honeycomb and later when the device has a
 * vibrator, and does nothing on older versions.
 */
package fm.xiami.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

public class HardwareUtil {
	
	@SuppressLint("NewApi")
	public static void vibrate(Context ctx, long milliseconds) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			final Vibrator v = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
			if (v.hasVibrator()) {
				v.vibrate(milliseconds);
			}
		}
	}

}
