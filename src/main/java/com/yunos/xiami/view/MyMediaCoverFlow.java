/*
 * Cover flow that records whether it last gained or lost focus, so getRelSelectedPosition can
 * report the horizontal scroll offset or a stored fallback position.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import yunos.tv.widget.MediaCoverFlow;

public class MyMediaCoverFlow extends MediaCoverFlow {

    public MyMediaCoverFlow(Context context) {
        super(context);
    }
    
    public MyMediaCoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyMediaCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Both start at -1.
     */
    int mSelectedPosition = -1;
    int mOldSelectedPosition = -1;

    /**
     * Copied from each onFocusChanged call after super runs; false until the view first gains
     * focus.
     */
    private boolean gainFocus;
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        this.gainFocus = gainFocus;
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    /**
     * Returns the selected position, falling back to the old one when
     * unfocused and no scroll offset is available.
     */
    int getRelSelectedPosition() {
        int selectPos;
        // The fallback needs both conditions: a focused view returns the offset even when it is
        // -1.
        if (!this.gainFocus && computeHorizontalScrollOffset() == -1) {
            selectPos = mOldSelectedPosition;
        } else {
            selectPos = computeHorizontalScrollOffset();
        }
        return selectPos;
    }
}
