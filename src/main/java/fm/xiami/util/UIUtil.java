/*
 * Shows Android toasts from a string resource or a literal text. The overloads without a duration
 * use LENGTH_SHORT.
 */
package fm.xiami.util;

import android.content.Context;
import android.widget.Toast;

public final class UIUtil {
    private UIUtil() {
    }

    public static void toast(Context context, int resId) {
        toast(context, resId, Toast.LENGTH_SHORT);
    }

    public static void toast(Context context, int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    public static void toast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
