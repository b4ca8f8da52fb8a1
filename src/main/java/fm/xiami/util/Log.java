/*
 * Thin wrapper over android.util.Log that writes under the fixed "boas" tag, except for the d
 * overload that takes its own tag.
 */
package fm.xiami.util;

/**
 * The library's log, on android.util.Log under one tag.
 */
public final class Log {
    public static final String TAG = "boas";

    private Log() {
    }

    public static void v(String msg) {
        android.util.Log.v(TAG, msg);
    }

    public static void d(String msg) {
        android.util.Log.d(TAG, msg);
    }

    /**
     * Skips TAG, so these lines show up under the caller's tag instead.
     */
    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void w(String msg) {
        android.util.Log.w(TAG, msg);
    }

    public static void e(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
