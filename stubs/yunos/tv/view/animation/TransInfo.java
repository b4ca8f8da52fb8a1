// Stand-in for the YunOS UI kit's yunos.tv.view.animation.TransInfo: one state of an animated
// item (centre, scale, alpha and bounds).
package yunos.tv.view.animation;

import android.graphics.Rect;

public class TransInfo {
    public float x;
    public float y;
    public float scaleX = 1f;
    public float scaleY = 1f;
    public float alpha = 1f;
    public Rect rect = new Rect();

    public void setScale(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
    }
}
