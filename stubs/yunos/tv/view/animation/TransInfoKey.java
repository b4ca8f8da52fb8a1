// Stand-in for the YunOS UI kit's yunos.tv.view.animation.TransInfoKey: a key frame, the state an
// item has at one point (0 to 1) of its animation.
package yunos.tv.view.animation;

import android.graphics.Rect;

public class TransInfoKey {
    final float fraction;
    final TransInfo info = new TransInfo();

    public TransInfoKey(float fraction) {
        this.fraction = fraction;
    }

    public void setTransInfo(float x, float y, float scaleX, float scaleY, float alpha) {
        info.x = x;
        info.y = y;
        info.scaleX = scaleX;
        info.scaleY = scaleY;
        info.alpha = alpha;
    }

    public void setRect(int left, int top, int right, int bottom) {
        info.rect.set(left, top, right, bottom);
    }

    public Rect getRect() {
        return info.rect;
    }
}
