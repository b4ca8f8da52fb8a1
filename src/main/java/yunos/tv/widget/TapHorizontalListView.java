/*
 * Extends a horizontal list for D-pad navigation. Each step moves by one child width, and an
 * optional tap index makes the list scroll once the selection is that many children from the edge.
 * amountToScroll computes each scroll and stores it with a sign in mNeedMoveDis, which
 * getNeedMoveDistance exposes, and scrollListItemsBy then takes off the part of a running fling
 * still to go. On focus gain, onFocusChanged selects the child nearest the previously focused
 * rectangle, or the rectangle a SelectorLinearLayout controller reports. Left and right key
 * presses made during a fling are swallowed together with their key-ups.
 */
package yunos.tv.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.OverScroller;

import yunos.R;

/**
 * A view that shows items in a horizontal scrolling list.
 */
public class TapHorizontalListView extends HorizontalListView {
    private static final String TAG = "Tap";
    
    /**
     * Optional parent set through setPositionController; when it is a SelectorLinearLayout, its
     * lose rect is used on focus gain if no previously focused rect is passed in.
     */
    ViewGroup mController;
    /**
     * -1 means setTapIndex was never called, and amountToScroll then falls back to the superclass
     * amount with deviation snapping.
     */
    int mTapIndex = -1;
    /**
     * Step size in pixels, taken from the first child's width on the first amountToScroll call and
     * reused after that, so later width changes are not picked up.
     */
    int moveDistance = -1;
    /**
     * Signed result of the last amountToScroll: positive for FOCUS_RIGHT and negative for the
     * other direction; reset to 0 at the start of each call.
     */
    int mNeedMoveDis = -1;
    Rect mVisibleRect = new Rect();
    Rect tmpRect = new Rect();
    private boolean mOverEdge = true;
    /**
     * Amounts up to this many pixels count as no scroll; larger amounts below one step are raised
     * to a full step.
     */
    private int mAdjustScrollDeviation = 10;
    private boolean DEBUG = true;
    int mAdjustDis = 0;
    /**
     * Set when a key-down is swallowed, so that the matching key-up is swallowed too.
     */
    boolean mBlockEvent = false;

    public TapHorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Custom drawing order lets getChildDrawingOrder draw the selected child on top, and
        // drawing into the padding keeps it from being cut off at the edges.
        setChildrenDrawingOrderEnabled(true);
        setClipToPadding(false);

        unhandleFullVisible = true;
    }

    public TapHorizontalListView(Context context) {
        this(context, null);
    }

    public TapHorizontalListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.horizontalListViewStyle);
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        // Example with 5 children and the selected child at index 1: i=0→0, 1→2, 2→3, 3→4, 4→1, so
        // every other child keeps its order and the selected one is drawn last.
        int position = mSelectedPosition - mFirstPosition;
        // Need to check to make sure we have a child at this position, 
        // incase we need to call getChildDrawingOrder() while tranversing 
        // the hierarchy but before we have a child at the selected position. 
        if (position >= 0 && position < childCount) { 
            // Draw the selected child last 
            if (childCount - 1 == i) { 
                return position; 
            } else if (i >= position) {
                return i + 1; 
            } else { 
                return i; 
            }
        } else { 
            return i; 
        } 
    }
    
    public void setPositionController(ViewGroup viewGroup) {
        mController = viewGroup;
    }
    
    @Override
    public void getFocusedRect(Rect r) {
        super.getFocusedRect(r);
        if (DEBUG) Log.d(TAG, "-----------focusedRect = " + r);
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        if (DEBUG) Log.d(TAG, "----------onFocusChanged, gainFocus = " + gainFocus);
        // Stays -1 when focus is lost or no rect or adapter is available, which sends control to
        // the else branch below.
        int closetChildIndex = -1;
        if (gainFocus) {
            final Adapter adapter = mAdapter;
            if (previouslyFocusedRect == null && mController != null &&
                    mController instanceof SelectorLinearLayout) {
                // The rect is copied so that the offset applied below does not change the
                // controller's own rect.
                Rect r = ((SelectorLinearLayout) mController).getLoseRect();
                if (r != null && !r.isEmpty()) {
                    previouslyFocusedRect = new Rect(r.left, r.top, r.right, r.bottom);
                }
            }
            if (adapter != null && gainFocus && previouslyFocusedRect != null) {
                final int scrollX = getScrollX();
                final int scrollY = getScrollY();
                // Adds the scroll offsets so the source rect can be compared with the child rects
                // mapped by offsetDescendantRectToMyCoords.
                previouslyFocusedRect.offset(scrollX, scrollY);
                Rect otherRect = tmpRect;
                int minDistance = Integer.MAX_VALUE;

                final int count = getChildCount();
                final int firstPosition = mFirstPosition;

                // pick the child closest to the previously focused rect
                for (int i = 0; i < count; i++) {
                    View other = getChildAt(i);
                    other.getDrawingRect(otherRect);
                    offsetDescendantRectToMyCoords(other, otherRect);

                    // Children whose left edge is at or left of 0 are never chosen, even if they
                    // are nearest.
                    if (otherRect.left > 0) {
                        int distance = getDistance(previouslyFocusedRect, otherRect, direction);

                        if (distance < minDistance) {
                            minDistance = distance;
                            closetChildIndex = i;
                            other.getTop();
                        }
                    }
                }
            }
        }
        if (closetChildIndex >= 0) {
            // Turns the child index into an adapter position by adding the first visible position.
            final int position = closetChildIndex + getFirstVisiblePosition();
            
            mOldSelectedPosition = position;
            // The selector is moved to the chosen child before the superclass focus handling runs,
            // and the child is then marked selected if it is not already.
            positionSelector(position, getChildAt(closetChildIndex));
            
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            final View selectedView = getChildAt(closetChildIndex);
            if (selectedView != null && !selectedView.isSelected()) {
                selectedView.setSelected(true);
            }
        } else {
            // Read before the superclass call; on focus loss the selector is hidden and this view
            // is unselected.
            final View selectedView = getSelectedView();
            super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
            if (!gainFocus) {
                positionSelector(-1, null);
                if (selectedView != null && selectedView.isSelected()) {
                    selectedView.setSelected(false);
                }
            }
        }
    }
    
    @Override
    int initPosition() {
        return 0;
    }
    
    public void adjustScrollDeviation(int deviation) {
        mAdjustScrollDeviation = deviation;
    }
    
    /**
     * While a fling is running, the distance the scroller still has to cover
     * is subtracted from the amount before the child views are scrolled.
     */
    @Override
    void scrollListItemsBy(int amount) {
        // mAdjustDis is the part of a running fling still to go, and 0 when none is running.
        OverScroller scroll = mFlingRunnable.mScroller;
        // Cleared on every call so that, with no fling running, the full amount is passed on.
        mAdjustDis = 0;
        if (scroll != null && !scroll.isFinished()) {
            int currX = scroll.getCurrX();
            int finalX = scroll.getFinalX();
            // Example: currX 200 and finalX 350 give 150, so an amount of 300 scrolls the items by
            // 150.
            mAdjustDis = finalX - currX;
        }
        super.scrollListItemsBy(amount - mAdjustDis);
    }
    
    static int getDistance(Rect source, Rect dest, int direction) {
        // Centres are found by halving the width and height with a right shift.
        int sX = source.left + (source.width() >> 1);
        int sY = source.top + (source.height() >> 1);
        int dX = dest.left + (dest.width() >> 1);
        int dY = dest.bottom + (source.height() >> 1);

        int deltaX = dX - sX;
        int deltaY = dY - sY;

        // Sum of squares without a square root; the order is the same as for true distances, and
        // the value is only compared with others.
        int distance = (Math.abs(deltaY * deltaY) + Math.abs(deltaX * deltaX));// 勾股定理

        return distance;
    }
    
    /* 
     * add this value to check there are how many view will be show behind the.
     * selectView, so as the move distance.
     */
    public void setTapIndex(int index) {
        mTapIndex = index;
    }
    
    /* 
     * when adapter.setTag(Object obj), if sets a Interger like 1, 
     * even is one of the tag in the list items, but when getTag later,
     * will cause refer changed. so here I sets it as 10000, 20000 so on.
     */
    static final int MULTIPLE_TAG = 10000;
    
    /**
     * Returns the factor that setTag multiplies Integer tags by.
     */
    public int getMultiTag() {
        return MULTIPLE_TAG;
    }
    
    /*
     * Returns the total distance of the running fling, or 0 when no fling is running.
     */
    public int getOverScrollDistance() {
        int overScrolledDistance = 0;
        OverScroller scroller = getOverScrollerFromFlingRunnable();
        if (scroller == null || scroller.isFinished()) return 0;
        int startX = scroller.getStartX();
        int finalX = scroller.getFinalX();
        // Example: startX 0 and finalX -400 give -400, so the sign shows the fling direction.
        overScrolledDistance = finalX - startX;
        return overScrolledDistance;
    }
    
    
    /** let both DPAD_RIGHT and DPAD_LEFT be blocked while the scroller is not finished.*/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (!mFlingRunnable.mScroller.isFinished()) {  //if scroller is not finished
                mBlockEvent = true;
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
                keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Only a key-up whose key-down was swallowed is consumed, and the flag is cleared for
            // the next press.
            if (mBlockEvent) {
                mBlockEvent = false;
                return true;
            }
        } 
        return super.onKeyUp(keyCode, event);
    }
    
    public int getNeedMoveDistance() {
        return mNeedMoveDis;
    }
    
    public void overEdge(boolean overEdge) {
        mOverEdge = overEdge;
    }
    
    @Override
    int amountToScroll(int direction, int nextSelectedPosition) {
        mNeedMoveDis = 0;
        int amount = -1; //需要滚动的距离
        if (moveDistance == -1) {
            moveDistance = getChildAt(0).getWidth(); //获取一个ChildItem(ViewGroup)的宽度
        }
        if (mTapIndex == -1) { //如果没有调用setTapIndex()方法则为-1
            amount = super.amountToScroll(direction, nextSelectedPosition); //获取需要滚动的距离，距离是以View的宽度和高度为准
            // Example with deviation 10 and step 200: 8 becomes 0, 40 becomes 200, and 250 stays
            // 250.
            if (amount - mAdjustScrollDeviation <= 0) amount = 0;
            if (amount >= mAdjustScrollDeviation) {
                if (amount != 0 && amount < moveDistance) {
                    amount = moveDistance;
                }
            }
            //根据滚动的方向（从左向右、从右向左）确定mNeedMoveDis的符号
            mNeedMoveDis = direction == View.FOCUS_RIGHT ? amount : -amount;
            return amount;
        }
        
        if (direction == View.FOCUS_RIGHT) {
            View lastChild = null;
            // Moving to the second-to-last item scrolls only enough to show the rest of the last
            // child; for example, a step of 200 with 120 pixels visible scrolls 80.
            if (nextSelectedPosition == mItemCount - 2
                    && (lastChild = getChildAt(mItemCount - 1 - mFirstPosition)) != null) {
                lastChild.getGlobalVisibleRect(mVisibleRect); //获取Item在当前窗口的相对位置(以当前窗口建立直角坐标系)
                int viewShowPartWidth = mVisibleRect.right - mVisibleRect.left;
                mNeedMoveDis = moveDistance - viewShowPartWidth;
                return mNeedMoveDis;
            }
            // Once the selection is at least mTapIndex children from the first visible child, each
            // move right scrolls one full step, unless the next item is the last.
            if (mSelectedPosition - mFirstPosition >= mTapIndex
                    && (nextSelectedPosition < mItemCount - 1)) {
                mNeedMoveDis = moveDistance;
                amount = moveDistance;
            } else {
                amount = super.amountToScroll(direction, nextSelectedPosition);
                mNeedMoveDis = amount;
            }
        } else {//水平移动View(ViewGroup)
            View firstChild = null;
            // Mirror of the right-hand case: moving to item 1 with the first item in view reveals
            // the rest of the first child.
            if (nextSelectedPosition == 1 && mFirstPosition == 0 
                    && (firstChild = getChildAt(0)) != null) {
                firstChild.getGlobalVisibleRect(mVisibleRect);
                int viewShowPartWidth = mVisibleRect.right - mVisibleRect.left;
                mNeedMoveDis = -(moveDistance - viewShowPartWidth);//负号是必须的，mNeedMovedis的符号是判断移动方向的标记
                // mNeedMoveDis is negative here, but the returned amount is the positive distance.
                return -mNeedMoveDis;
            }
            // The left side counts the children after the selection; for example, 6 children with
            // the selection at index 3 leave 2, so a tap index of 2 or more scrolls one full step.
            if (mSelectedPosition < mItemCount - 1
                    && nextSelectedPosition > 0
                    && getChildCount() - 1 - (mSelectedPosition - mFirstPosition) <= mTapIndex) {
                mNeedMoveDis = -moveDistance;
                amount = moveDistance;
            } else {
                amount = super.amountToScroll(direction, nextSelectedPosition);
                mNeedMoveDis = -amount;
            }
        }
        return amount;
    }
    
    
    
    @Override
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        // The last item limits motion to the left, and the first item limits motion to the right.
        int extremeItemPosition = motionToLeft ? mItemCount - 1 : 0;
        View extremeChild = getChildAt(extremeItemPosition - this.mFirstPosition);
        // Motion passes through unchanged when the extreme child is off screen or scrolling past
        // the edge is allowed.
        if (extremeChild == null || mOverEdge) {
            return deltaX;
        }
        int extremeChildEdge = getEdgeOfView(extremeChild, motionToLeft);
        int galleryEdge = getEdgeOfGallery(motionToLeft);
        // Example moving left: the last child's right edge is at 1100 and the width is 1000,
        // giving -100; a deltaX of -150 is cut to -100 so that edge stops at the view's right
        // edge.
        if ((motionToLeft) ? (extremeChildEdge > galleryEdge) : (extremeChildEdge < galleryEdge)) {
            int centerDifference = galleryEdge - extremeChildEdge;
            return motionToLeft ? Math.max(centerDifference, deltaX) : Math.min(centerDifference, deltaX);
        }
        // Returns 0 when the extreme child's edge has already reached the list edge.
        return 0;
    }
    
    private static int getEdgeOfView(View view, boolean isNext) {
        return (isNext) ? view.getRight() : view.getLeft();
    }

    private int getEdgeOfGallery(boolean isNext) {
        return (isNext) ? (getWidth()) : (getPaddingLeft());
    }
    
    @Override
    public void setTag(Object tag) {
        // Example: a tag of 3 is stored as 30000, while tags that are not Integer objects are
        // stored as given.
        if (tag instanceof Integer) {
            // integer tags are stored multiplied by MULTIPLE_TAG
            int value = (Integer) tag;
            tag = value * MULTIPLE_TAG;
        }
        super.setTag(tag);
    }
}
