/*
 * Extends Gallery so that each child gets a static transformation and a saturation filter, both
 * scaled by how far its centre is from the middle. offsetOf gives that distance as -1..1.
 * getChildStaticTransformation turns its size into fading, scaling and, with its sign, rotation.
 * drawChild uses its size for desaturation. All values come from attributes at construction and
 * don't change afterwards.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import st.com.xiami.R;

/**
 * A horizontal cover flow: covers away from the centre are scaled down, faded, desaturated and
 * turned, fully so at actionDistance pixels from the centre (or the half width when it is 0).
 */
public class XiamiCoverFlow extends Gallery {
    /**
     * 1 means no fading at the edge; 0.4 gives an alpha of 0.4 at full distance.
     */
    private float unselectedAlpha = 1f;
    private float unselectedSaturation = 1f;
    private float unselectedScale = 1f;
    /**
     * Degrees at full distance; 0 skips the camera step altogether.
     */
    private int maxRotation = 0;
    /**
     * Vertical scaling pivot as a fraction of the child's height: 0 is the top, 0.5 the centre, 1
     * the bottom.
     */
    private float scaleDownGravity = 0.5f;
    /**
     * Pixels from the centre at which an effect is complete; 0 uses half the view's width.
     */
    private int actionDistance = 0;

    /**
     * Reused for every child and frame, so drawing allocates no camera, matrix or paint.
     */
    private final Camera camera = new Camera();
    private final ColorMatrix colorMatrix = new ColorMatrix();
    private final Paint paint = new Paint();

    public XiamiCoverFlow(Context context) {
        this(context, null);
    }

    public XiamiCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.galleryStyle);
    }

    public XiamiCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FancyCoverFlow);
        unselectedAlpha = a.getFloat(R.styleable.FancyCoverFlow_unselectedAlpha, 1f);
        unselectedSaturation = a.getFloat(R.styleable.FancyCoverFlow_unselectedSaturation, 1f);
        unselectedScale = a.getFloat(R.styleable.FancyCoverFlow_unselectedScale, 1f);
        maxRotation = a.getInteger(R.styleable.FancyCoverFlow_maxRotation, 0);
        scaleDownGravity = a.getFloat(R.styleable.FancyCoverFlow_scaleDownGravity, 0.5f);
        actionDistance = a.getInteger(R.styleable.FancyCoverFlow_actionDistance, 0);
        a.recycle();
        // Without this, Gallery never calls getChildStaticTransformation.
        setStaticTransformationsEnabled(true);
    }

    /** -1..1: how far the child's centre is from this view's centre, relative to actionDistance. */
    private float offsetOf(View child) {
        int centre = getWidth() / 2;
        // max(1, centre) avoids dividing by zero while the width is still 0 before layout.
        int distance = actionDistance > 0 ? actionDistance : Math.max(1, centre);
        int childCentre = child.getLeft() + child.getWidth() / 2;
        // For example, width 800 gives centre 400 and distance 400; a child centred at 600 gets
        // 0.5, and one at 1000 is clamped to 1.
        return Math.max(-1f, Math.min(1f, (childCentre - centre) / (float) distance));
    }

    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        float offset = offsetOf(child);
        float effect = Math.abs(offset);
        t.clear();
        t.setTransformationType(Transformation.TYPE_BOTH);
        // For example, unselectedAlpha 0.4 with effect 0.5 gives 1 - 0.6×0.5 = 0.7.
        t.setAlpha(1f - (1f - unselectedAlpha) * effect);

        Matrix m = t.getMatrix();
        int w = child.getWidth();
        int h = child.getHeight();
        if (maxRotation != 0) {
            camera.save();
            // The sign of offset sets the turn direction: maxRotation 30 with offset 0.5 gives -15
            // degrees, and -0.5 gives 15.
            camera.rotateY(-maxRotation * offset);
            camera.getMatrix(m);
            camera.restore();
            // The camera turns around the origin, so the child's centre is moved there first and
            // moved back afterwards, which turns it around its own middle.
            m.preTranslate(-w / 2f, -h / 2f);
            m.postTranslate(w / 2f, h / 2f);
        }
        float scale = 1f - (1f - unselectedScale) * effect;
        // For example, unselectedScale 0.6 with effect 1 gives 0.6. The pivot is the horizontal
        // centre at scaleDownGravity of the height.
        m.postScale(scale, scale, w / 2f, h * scaleDownGravity);
        // Returning true makes Gallery apply the transformation to this child.
        return true;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        // At full saturation no filter is needed, so the offscreen layer is skipped.
        if (unselectedSaturation >= 1f) {
            return super.drawChild(canvas, child, drawingTime);
        }
        // For example, unselectedSaturation 0 with an offset of 0.5 gives saturation 0.5.
        colorMatrix.setSaturation(1f - (1f - unselectedSaturation) * Math.abs(offsetOf(child)));
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        // The paint's filter applies when the layer is restored, so everything the child draws is
        // desaturated together.
        int count = canvas.saveLayer(null, paint);
        boolean result = super.drawChild(canvas, child, drawingTime);
        // Restores to the count saveLayer returned, which drops the layer even if the child left
        // extra saves.
        canvas.restoreToCount(count);
        return result;
    }
}
