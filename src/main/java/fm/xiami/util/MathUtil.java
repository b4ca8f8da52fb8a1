/*
 * clip clamps a float into [min, max]; when min exceeds max it returns min.
 */
package fm.xiami.util;

public final class MathUtil {
    private MathUtil() {
    }

    /**
     * Returns v limited to [min, max].
     */
    public static float clip(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
