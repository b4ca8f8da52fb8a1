/*
 * Extends the remote drawing step: whenever the parent's drawRemote reports it drew nothing,
 * onDrawDefaultRemote is called, so a subclass can paint a placeholder there.
 */
package com.yunos.tv.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

/**
 * A RemoteImageView that lets subclasses draw a default picture, under the view's own drawable,
 * on every pass where the remote object is not drawn.
 */
public class SandwichImageView extends RemoteImageView {

    public SandwichImageView(Context context) {
        super(context);
    }

    public SandwichImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SandwichImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean drawRemote(Canvas canvas, Rect clip, boolean antiAlias) {
        // When the parent drew the remote object, no default is drawn.
        if (super.drawRemote(canvas, clip, antiAlias)) {
            return true;
        }
        onDrawDefaultRemote(canvas);
        // Returns false even after drawing the default, so callers still see that the remote
        // object was not drawn.
        return false;
    }

    /**
     * Draws in content coordinates, as drawRemote does. Draws nothing here.
     */
    protected void onDrawDefaultRemote(Canvas canvas) {
    }
}
