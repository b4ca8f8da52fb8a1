package yunos.tv.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * Scroll view whose focus-driven scrolling always moves by exactly one row height of its single
 * SelectorLinearLayout child.
 */
public class SelectorScrollView extends ScrollView {
    final static String TAG = "SelectorScrollView";
    private boolean mIsLayoutDirty = true;
    final Rect tmpRect = new Rect();
    private View mChildToScrollTo = null;
    int scrollHeight = 0;
    int childHeight = 0;

    public SelectorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelectorScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SelectorScrollView(Context context) {
        this(context, null);
    }


    @Override
    public boolean executeKeyEvent(KeyEvent event) {
        // Cleared before each key event, so getScrollHeight() reports only a scroll caused by that
        // event, or 0 if it caused none.
        scrollHeight = 0;
        return super.executeKeyEvent(event);
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        return super.drawChild(canvas, child, drawingTime);
    }

    @Override
    protected int computeScrollDeltaToGetChildRectOnScreen(Rect rect) {
        int scrollYDelta = 0;
        if (getChildCount() == 0) return 0;
        // The row height is read once, and only when there is exactly one child; that child must
        // then be a SelectorLinearLayout. With any other child count it stays 0, and every delta
        // below becomes 0.
        if (childHeight == 0) {
            if (getChildCount() == 1) {
                SelectorLinearLayout innerView = (SelectorLinearLayout) getChildAt(0);
                childHeight = innerView.getChildHeight();
            }
        }
        int height = getHeight();
        int oldScrollY = getScrollY();
        int oldScrollBottom = oldScrollY + height;
        int verticalFadingEdgeLength = getVerticalFadingEdgeLength();
        // Space for the fading edge is reserved only when the rect is not already at the top or
        // bottom of the content.
        if (rect.top > 0) {
            oldScrollY += verticalFadingEdgeLength;
        }
        if (rect.bottom < getChildAt(0).getHeight()) {
            oldScrollBottom -= verticalFadingEdgeLength;
        }
        if (rect.bottom > oldScrollBottom && rect.top > oldScrollY) {

            // need to move down to get it in view: move down just enough so
            // that the entire rectangle is in view (or at least the first
            // screen size chunk).

            if (rect.height() > height) {
                // just enough to get screen size chunk on
                scrollYDelta += (rect.top - oldScrollY);
            } else {
                // get entire rect at bottom of screen
                scrollYDelta += (rect.bottom - oldScrollBottom);
            }

            // make sure we aren't scrolling beyond the end of our content
            int bottom = getChildAt(0).getBottom();
            int distanceToBottom = bottom - oldScrollBottom;
            scrollYDelta = Math.min(scrollYDelta, distanceToBottom);

        } else if (rect.top < oldScrollY && rect.bottom < oldScrollBottom) {

            // need to move up to get it in view: move up just enough so that
            // entire rectangle is in view (or at least the first screen
            // size chunk of it).
            if (rect.height() > height) {
                // screen size chunk
                scrollYDelta -= (oldScrollBottom - rect.bottom);
            } else {
                // entire rect at top
                scrollYDelta -= (oldScrollY - rect.top);
            }
            // make sure we aren't scrolling any further than the top our content
            scrollYDelta = Math.max(scrollYDelta, -getScrollY());
        }
        // always scroll by exactly one child height in the needed direction
        if (scrollYDelta > 0) {
            // Only the direction of the computed delta is kept. With a row height of 120, a delta
            // of 37 or 300 becomes 120, and -5 becomes -120.
            scrollYDelta = childHeight;
        } else if (scrollYDelta < 0) {
            scrollYDelta = -childHeight;
        }
        // Recorded for getScrollHeight() until the next key event resets it.
        scrollHeight = scrollYDelta;
        Log.d(TAG, "---------scrollYDelta = " + scrollYDelta);
        return scrollYDelta;
    }

    int getScrollHeight() {
        return scrollHeight;
    }

    void setScrollHeight(int height) {
        scrollHeight = height;
    }
}
