// Stand-in for the YunOS UI kit's yunos.tv.view.animation.PosInfo: a path through key frames,
// evaluated by linear interpolation between the two keys around a fraction.
package yunos.tv.view.animation;

public class PosInfo {
    private final TransInfoKey[] keys;
    private final TransInfo current = new TransInfo();

    /** The keys in order of their fractions. */
    public PosInfo(TransInfoKey[] keys) {
        this.keys = keys;
    }

    /** The state at fraction; the same object is returned by every call. */
    public TransInfo evalute(float fraction) {
        int i = 1;
        while (i < keys.length - 1 && fraction > keys[i].fraction) {
            i++;
        }
        TransInfoKey a = keys[i - 1];
        TransInfoKey b = keys[i];
        float span = b.fraction - a.fraction;
        float t = span == 0 ? 1f : Math.max(0f, Math.min(1f, (fraction - a.fraction) / span));
        TransInfo s = a.info;
        TransInfo e = b.info;
        current.x = s.x + (e.x - s.x) * t;
        current.y = s.y + (e.y - s.y) * t;
        current.scaleX = s.scaleX + (e.scaleX - s.scaleX) * t;
        current.scaleY = s.scaleY + (e.scaleY - s.scaleY) * t;
        current.alpha = s.alpha + (e.alpha - s.alpha) * t;
        current.rect.set(Math.round(s.rect.left + (e.rect.left - s.rect.left) * t),
                Math.round(s.rect.top + (e.rect.top - s.rect.top) * t),
                Math.round(s.rect.right + (e.rect.right - s.rect.right) * t),
                Math.round(s.rect.bottom + (e.rect.bottom - s.rect.bottom) * t));
        return current;
    }

    public TransInfo getStartTrans() {
        return keys[0].info;
    }

    public TransInfo getEndTrans() {
        return keys[keys.length - 1].info;
    }

    public TransInfoKey getStartKey() {
        return keys[0];
    }

    public TransInfoKey getEndKey() {
        return keys[keys.length - 1];
    }
}
