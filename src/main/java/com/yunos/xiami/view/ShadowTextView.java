/*
 * Reads four custom attributes when the view is built and applies them as a text shadow layer,
 * only when the radius is positive.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import st.com.xiami.R;

/**
 * A TextView whose text shadow is given by the shadowColors, shadowDx, shadowDy and shadowRadius
 * attributes.
 */
public class ShadowTextView extends TextView {
    public ShadowTextView(Context context) {
        this(context, null);
    }

    public ShadowTextView(Context context, AttributeSet attrs) {
        // Passing textViewStyle keeps the theme's normal TextView style for views made from XML.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public ShadowTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // With null attrs (the one-argument constructor), every value falls back to its default.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShadowTextView);
        // With no color given, the shadow is transparent, so a radius alone draws nothing visible.
        int color = a.getColor(R.styleable.ShadowTextView_shadowColors, Color.TRANSPARENT);
        float dx = a.getDimension(R.styleable.ShadowTextView_shadowDx, 0);
        float dy = a.getDimension(R.styleable.ShadowTextView_shadowDy, 0);
        float radius = a.getDimension(R.styleable.ShadowTextView_shadowRadius, 0);
        // Recycled at once, because all values have been copied into locals.
        a.recycle();
        // A radius of 0 leaves the shadow untouched, so dx, dy and color alone have no effect.
        if (radius > 0) {
            setShadowLayer(radius, dx, dy, color);
        }
    }
}
