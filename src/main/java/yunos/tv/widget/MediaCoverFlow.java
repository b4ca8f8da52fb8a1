/*
 * Draws a Gallery whose children shrink the farther their centre lies from the view's horizontal
 * centre. The scale falls linearly from 1 at the centre to MIN_SCALE at half the width or beyond,
 * and each child is scaled about its own centre. For example, with a width of 1000 and a child
 * centred at 750, the offset is 250 / 500 = 0.5 and the scale is 1 - 0.3 * 0.5 = 0.85.
 */
package yunos.tv.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

/**
 * A cover flow: a Gallery whose items shrink with their distance from the centre. Like Gallery,
 * computeHorizontalScrollOffset gives the selected position (-1 for none).
 */
public class MediaCoverFlow extends Gallery {
    private static final float MIN_SCALE = 0.7f;

    public MediaCoverFlow(Context context) {
        this(context, null);
    }

    public MediaCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public MediaCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this flag the parent never asks getChildStaticTransformation, and every child
        // draws at full size.
        setStaticTransformationsEnabled(true);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float center = getWidth() / 2f;
        // The child's distance from the centre, as a fraction of half the width and capped at 1,
        // so children past the edge stay at MIN_SCALE. Math.max keeps the divisor at least 1 when
        // the width is still 0 before layout.
        float offset = Math.min(1f, Math.abs((child.getLeft() + child.getRight()) / 2f - center) / Math.max(1f, center));
        float scale = 1f - (1f - MIN_SCALE) * offset;
        // The Transformation passed in is reused between calls, so it is reset first. Returning
        // true makes the parent apply the matrix.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        Matrix m = t.getMatrix();
        m.setScale(scale, scale, child.getWidth() / 2f, child.getHeight() / 2f);
        return true;
    }
}
