/*
 * A button that lays a second, press-down drawable over whatever its base class's drawRemote
 * paints, while a touch is held. The overlay comes from a resource id or is set directly.
 * updateDrawable makes this view its callback and copies the view's drawable state, the base
 * drawable's bounds and the base drawable's level onto it. onTouchEvent sets prepressed on down
 * and clears it on up, cancel, or a move beyond the bounds plus touch slop; drawRemote paints the
 * overlay only while it is set.
 */
package com.yunos.tv.app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

public final class SandwichImageButton extends SandwichImageView {
    private Drawable drawable = null;
    private int resource = 0;

    /**
     * True from ACTION_DOWN until up, cancel or a move out of range; a move back inside does not
     * set it again.
     */
    private boolean prepressed = false;

    /**
     * How far past the view bounds a move keeps the press; every constructor sets it.
     */
    private int touchSlop = 0;

    public SandwichImageButton(Context context) {
        super(context);
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
    }

    public SandwichImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public SandwichImageButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * updateDrawable(null) must come first because resolveUri loads a drawable only when none is
     * set.
     */
    public void setPressDownImageResource(int rid) {
        if (resource != rid) {
            updateDrawable(null);
            resource = rid;
            resolveUri();
            requestLayout();
            invalidate();
        }
    }

    public void setPressDownImageDrawable(Drawable d) {
        if (drawable != d) {
            // Zeroing the id means a later setPressDownImageResource with the old id still
            // reloads.
            resource = 0;
            updateDrawable(d);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            prepressed = true;
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            prepressed = false;
            invalidate();
            break;
        case MotionEvent.ACTION_MOVE:
            final int x = (int)event.getX();
            final int y = (int)event.getY();
            int slop = touchSlop;
            // For example, with width 100 and slop 8, x from -8 to 107 keeps the press.
            if (x < 0 - slop || x >= getWidth() + slop ||
                y < 0 - slop || y >= getHeight() + slop) {
                // Outside button
                prepressed = false;
                invalidate();
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            prepressed = false;
            invalidate();
            break;
        default:
            break;
        }
        super.onTouchEvent(event);
        // Returning true keeps the rest of the gesture coming to this view, whatever the base
        // class returns.
        return true;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Keeps the overlay in the same pressed or focused state as the view.
        final Drawable drawable = this.drawable;
        if (drawable != null) {
            if (drawable != null && drawable.isStateful()) {
                drawable.setState(getDrawableState());
            }
        }
    }

    @Override
    protected boolean drawRemote(final Canvas canvas, final Rect clip, boolean antiAlias) {
        boolean ok = super.drawRemote(canvas, clip, antiAlias);
        // The overlay is drawn whether or not the base drew anything, and the base's result is
        // passed on unchanged.
        if (prepressed) {
            if (drawable != null) {
                drawable.draw(canvas);
            }
        }
        return ok;
    }

    private void resolveUri() {
        if (drawable == null) {
            Resources rsrc = getResources();
            if (rsrc == null) {
                return;
            }

            Drawable d = null;
            if (resource != 0) {
                try {
                    d = rsrc.getDrawable(resource);
                } catch (Exception e) {
                    // A failed load is only logged and leaves no overlay.
                    Log.w(TAG, "Caught: " + e, e);
                }
            }
            updateDrawable(d);
        }
    }

    private void updateDrawable(Drawable d) {
        if (drawable != null) {
            drawable.setCallback(null);
            unscheduleDrawable(drawable);
        }
        drawable = d;
        if (d != null) {
            d.setCallback(this);
            if (d.isStateful()) {
                d.setState(getDrawableState());
            }
            // Bounds are copied once, here. Without a base drawable the overlay keeps whatever
            // bounds it already had.
            configureBoundsFromSuper();
            final Drawable baseDrawable = super.getDrawable();
            d.setLevel(baseDrawable != null ? baseDrawable.getLevel() : 0);
        }
    }

    private void configureBoundsFromSuper() {
        final Drawable baseDrawable = super.getDrawable();
        if (baseDrawable != null) {
            if (drawable != null) {
                drawable.setBounds(baseDrawable.getBounds());
            }
        }
    }
}
