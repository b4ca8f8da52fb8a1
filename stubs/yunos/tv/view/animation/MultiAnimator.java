// Stand-in for the YunOS UI kit's yunos.tv.view.animation.MultiAnimator: a ValueAnimator running a
// Float from 0 to 1 for the items' paths; the listeners evaluate the paths themselves.
package yunos.tv.view.animation;

import android.animation.ValueAnimator;

public class MultiAnimator extends ValueAnimator {
    private PosInfo posInfo;

    public MultiAnimator() {
        setFloatValues(0f, 1f);
    }

    /** The path being run; kept for the caller, which evaluates it on each update. */
    public void setPosInfo(PosInfo posInfo) {
        this.posInfo = posInfo;
    }

    public float getCurrentFraction() {
        return (Float) getAnimatedValue();
    }
}
