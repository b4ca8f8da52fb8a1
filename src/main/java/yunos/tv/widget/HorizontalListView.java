/*
 * A single-row AdapterView for D-pad use. onLayout places children left to right from
 * mFirstPosition at mFirstLeft, gives each position back its old view, and parks the rest in
 * mScrap. fillGaps then recycles children that left the view and adds ones that came into it. A
 * left or right key runs arrowScroll. It measures the shift with amountToScroll, moves the
 * selection through setSelectionInt and hands the distance to FlingRunnable. FlingRunnable feeds
 * OverScroller steps to trackMotionScroll every frame. The highlight (mSelectorPosition) exists
 * only while the view has focus.
 */
package yunos.tv.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;

/**
 * An AdapterView that lays its items out in one row. D-pad left and right move the selection and
 * scroll the row smoothly, through amountToScroll and scrollListItemsBy, so that the newly
 * selected item comes into view; OnItemSelectedListener hears each move.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    /**
     * Watched through mObserver only when set through setAdapter, which is what keeps the count
     * and the layout following data changes.
     */
    ListAdapter mAdapter;
    /**
     * Adapter position of child 0; child i always shows position mFirstPosition + i.
     */
    int mFirstPosition;
    /**
     * Kept within [0, mItemCount - 1] by dataChanged, and kept while focus is away.
     */
    int mSelectedPosition = INVALID_POSITION;
    /**
     * The selection before the latest setSelectionInt, compared against to decide whether the
     * listener hears a change.
     */
    int mOldSelectedPosition = INVALID_POSITION;
    /**
     * Cached adapter count, refreshed only in dataChanged, so the view works from the count of the
     * last notification.
     */
    int mItemCount;
    /** When true, setSelection leaves the row where it is even if the item is out of view. */
    boolean unhandleFullVisible;
    final FlingRunnable mFlingRunnable;

    /** The position whose item is shown selected, or INVALID_POSITION while none is. */
    private int mSelectorPosition = INVALID_POSITION;
    /** Left edge of the first child. */
    private int mFirstLeft;
    /**
     * Detached item views handed back to getView as convertView; takeScrap only reuses them when
     * the adapter has one view type.
     */
    private final ArrayList<View> mScrap = new ArrayList<View>();

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged();
        }

        @Override
        public void onInvalidated() {
            dataChanged();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mFlingRunnable = new FlingRunnable(context);
        mFirstLeft = getPaddingLeft();
        setFocusable(true);
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mScrap.clear();
        removeAllViewsInLayout();
        mFirstPosition = 0;
        mFirstLeft = getPaddingLeft();
        mSelectedPosition = mOldSelectedPosition = mSelectorPosition = INVALID_POSITION;
        dataChanged();
    }

    private void dataChanged() {
        mItemCount = mAdapter == null ? 0 : mAdapter.getCount();
        if (mItemCount == 0) {
            mFirstPosition = 0;
            mSelectedPosition = mSelectorPosition = INVALID_POSITION;
        } else {
            // Clamps positions after the data shrank: with 5 items left, a first position of 8
            // becomes 4.
            mFirstPosition = Math.min(mFirstPosition, mItemCount - 1);
            // INVALID_POSITION (-1) survives the min, so "no selection" stays no selection.
            mSelectedPosition = Math.min(mSelectedPosition, mItemCount - 1);
        }
        // AdapterView keeps an empty list unfocusable; this asks again now the count is known.
        setFocusable(true);
        requestLayout();
        invalidate();
    }

    @Override
    public int getCount() {
        return mItemCount;
    }

    @Override
    public int getFirstVisiblePosition() {
        return mFirstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return mFirstPosition + getChildCount() - 1;
    }

    @Override
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    @Override
    public View getSelectedView() {
        // Also null when the selected item has scrolled out of the children, because getChildAt
        // returns null outside the child range.
        return mSelectedPosition == INVALID_POSITION ? null : getChildAt(mSelectedPosition - mFirstPosition);
    }

    @Override
    public void setSelection(int position) {
        if (position < 0 || position >= mItemCount) {
            return;
        }
        setSelectionInt(position);
        View v = getChildAt(position - mFirstPosition);
        // An item not wholly inside the padding, or with no child at all, becomes the first item
        // at the left padding on the next layout.
        if (!unhandleFullVisible && (v == null || v.getLeft() < getPaddingLeft()
                || v.getRight() > getWidth() - getPaddingRight())) {
            mFirstPosition = position;
            mFirstLeft = getPaddingLeft();
            requestLayout();
        }
    }

    private void setSelectionInt(int position) {
        mOldSelectedPosition = mSelectedPosition;
        mSelectedPosition = position;
        // The highlight moves only while focused; otherwise only the position changes, and
        // onFocusChanged shows it when focus comes.
        if (hasFocus()) {
            positionSelector(position, getChildAt(position - mFirstPosition));
        }
        OnItemSelectedListener listener = getOnItemSelectedListener();
        View v = getSelectedView();
        // The listener hears only real changes whose item has a child view, so selecting an item
        // that is not laid out yet reports nothing.
        if (mOldSelectedPosition != position && listener != null && v != null) {
            listener.onItemSelected(this, v, position, mAdapter.getItemId(position));
        }
    }

    /** The position the selection starts at when the list first gains focus with none. */
    int initPosition() {
        return 0;
    }

    /**
     * Shows position's item (sel) as the selected one and makes it the selection;
     * INVALID_POSITION shows none and keeps the selection.
     */
    void positionSelector(int position, View sel) {
        mSelectorPosition = position;
        if (position != INVALID_POSITION) {
            mSelectedPosition = position;
        }
        for (int i = 0; i < getChildCount(); i++) {
            // Every child's selected state is reset, so only the child at position shows selected,
            // and none does for INVALID_POSITION.
            getChildAt(i).setSelected(mFirstPosition + i == position);
        }
        invalidate();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        // On gaining focus the highlight goes to the kept selection, or to initPosition() when
        // there is none, before the superclass handles focus.
        if (gainFocus && mItemCount > 0 && mSelectorPosition == INVALID_POSITION) {
            int position = mSelectedPosition == INVALID_POSITION ? initPosition() : mSelectedPosition;
            positionSelector(position, getChildAt(position - mFirstPosition));
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (!gainFocus) {
            // Losing focus clears only the highlight; mSelectedPosition stays, so returning focus
            // shows the same item.
            positionSelector(INVALID_POSITION, null);
        }
    }

    @Override
    public void getFocusedRect(Rect r) {
        View sel = getSelectedView();
        if (sel != null) {
            sel.getFocusedRect(r);
            // Reporting the selected child's rectangle makes focus searches that leave the list
            // start from the selected item rather than the whole row.
            offsetDescendantRectToMyCoords(sel, r);
        } else {
            super.getFocusedRect(r);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_LEFT:
            if (arrowScroll(View.FOCUS_LEFT)) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if (arrowScroll(View.FOCUS_RIGHT)) {
                return true;
            }
            break;
        case KeyEvent.KEYCODE_DPAD_CENTER:
        case KeyEvent.KEYCODE_ENTER:
            View v = getSelectedView();
            if (v != null) {
                // mAdapter is set here, since a selected view exists only as a child made by the
                // adapter.
                performItemClick(v, mSelectedPosition, mAdapter.getItemId(mSelectedPosition));
                return true;
            }
            break;
        default:
            break;
        }
        // Unhandled keys, including an arrow at either end of the list, go to the superclass so
        // focus can leave the list.
        return super.onKeyDown(keyCode, event);
    }

    /** False at either end, so the key can move the focus out of the list. */
    private boolean arrowScroll(int direction) {
        int next = mSelectedPosition + (direction == View.FOCUS_RIGHT ? 1 : -1);
        if (mSelectedPosition == INVALID_POSITION || next < 0 || next >= mItemCount) {
            return false;
        }
        // The distance is measured against the current children before the selection changes. A
        // right move passes a negative amount: an item whose right edge is 80 past the edge gives
        // scrollListItemsBy(-80).
        int amount = amountToScroll(direction, next);
        setSelectionInt(next);
        if (amount > 0) {
            scrollListItemsBy(direction == View.FOCUS_RIGHT ? -amount : amount);
        }
        return true;
    }

    /**
     * How far (never negative) the row must move for the item at nextSelectedPosition to lie
     * wholly inside the padding.
     */
    int amountToScroll(int direction, int nextSelectedPosition) {
        int count = getChildCount();
        if (count == 0) {
            return 0;
        }
        int index = nextSelectedPosition - mFirstPosition;
        if (direction == View.FOCUS_RIGHT) {
            int edge = getWidth() - getPaddingRight();
            if (index >= count) {
                View last = getChildAt(count - 1);
                // An item past the last child is assumed to be as wide as the last child: last
                // right 950, edge 1000, width 100 and one past gives 950 - 1000 + 100 = 50.
                return Math.max(0, last.getRight() - edge + last.getWidth() * (index - count + 1));
            }
            return Math.max(0, getChildAt(index).getRight() - edge);
        }
        int edge = getPaddingLeft();
        if (index < 0) {
            View first = getChildAt(0);
            // Mirror of the right case: padding 0, first left at 20, width 100 and index -1 gives
            // 0 - 20 + 100 = 80.
            return Math.max(0, edge - first.getLeft() + first.getWidth() * -index);
        }
        return Math.max(0, edge - getChildAt(index).getLeft());
    }

    /**
     * Moves the items smoothly by amount pixels, to the left when negative. A move still running
     * is replaced.
     */
    void scrollListItemsBy(int amount) {
        // The sign is flipped because startScroll takes a leftward distance: an amount of -80
        // becomes 80, moving the items 80 to the left.
        mFlingRunnable.startScroll(-amount);
    }

    OverScroller getOverScrollerFromFlingRunnable() {
        return mFlingRunnable.mScroller;
    }

    /**
     * Limits a move of deltaX pixels (to the left when motionToLeft) so that the end items stop at
     * the padding.
     */
    int getLimitedMotionScrollAmount(boolean motionToLeft, int deltaX) {
        if (motionToLeft) {
            View last = getChildAt(mItemCount - 1 - mFirstPosition);
            // Moving left, the last item stops with its right edge on the right padding: right
            // edge 1050 and limit 1000 turn a delta of -80 into -50. With the last item not among
            // the children, nothing is limited.
            return last == null ? deltaX : Math.max(deltaX, Math.min(0, getWidth() - getPaddingRight() - last.getRight()));
        }
        View first = getChildAt(-mFirstPosition);
        // Mirror for moving right: the first item's left edge stops at the left padding, and there
        // is no limit while position 0 has no child.
        return first == null ? deltaX : Math.min(deltaX, Math.max(0, getPaddingLeft() - first.getLeft()));
    }

    /** Returns how far the items really moved. */
    private int trackMotionScroll(int deltaX) {
        if (getChildCount() == 0 || deltaX == 0) {
            return 0;
        }
        // The clamped value is returned, and FlingRunnable compares it with what it asked for to
        // see that an end was reached.
        int moved = getLimitedMotionScrollAmount(deltaX < 0, deltaX);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(moved);
        }
        // mFirstLeft follows the shift, so the next onLayout puts the children back where they are
        // now.
        mFirstLeft += moved;
        fillGaps();
        invalidate();
        return moved;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        // Without an exact height, the row is as tall as item 0 plus vertical padding (capped
        // under AT_MOST). The view made for measuring goes to the scrap for the first layout. The
        // width always comes from the spec.
        if (mode != MeasureSpec.EXACTLY && mItemCount > 0) {
            View child = mAdapter.getView(0, takeScrap(), this);
            measureItem(child, heightMeasureSpec);
            mScrap.add(child);
            int wanted = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            height = mode == MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        // Each position gets back the view it had, so state set on the views stays with the items.
        int left = mFirstLeft;
        // Stops after the last item, or once the next left edge reaches the view's width.
        for (int position = mFirstPosition; position < mItemCount && left < getWidth(); position++) {
            int i = position - mFirstPosition;
            // A view already used is nulled in old, so only views left unused go to the scrap
            // below.
            View convert = i < old.length ? old[i] : null;
            if (convert != null) {
                old[i] = null;
            }
            left = addItem(position, convert, left, true).getRight();
        }
        for (View v : old) {
            if (v != null) {
                mScrap.add(v);
            }
        }
        // fillGaps then adds items on the left when mFirstLeft leaves a gap, and drops children
        // now outside the view.
        fillGaps();
    }

    /** Drops the children outside the view and adds the ones that came into it. */
    private void fillGaps() {
        if (getChildCount() == 0) {
            return;
        }
        // Children lying wholly outside [0, width) go to the scrap, but one is always kept as an
        // anchor; the bounds are the view's edges, not its padding.
        while (getChildCount() > 1 && getChildAt(0).getRight() <= 0) {
            mScrap.add(getChildAt(0));
            removeViewInLayout(getChildAt(0));
            mFirstPosition++;
        }
        while (getChildCount() > 1 && getChildAt(getChildCount() - 1).getLeft() >= getWidth()) {
            View last = getChildAt(getChildCount() - 1);
            mScrap.add(last);
            removeViewInLayout(last);
        }
        // Prepends earlier items while a gap remains left of child 0, each with its right edge on
        // the current first left edge.
        while (mFirstPosition > 0 && getChildAt(0).getLeft() > 0) {
            mFirstPosition--;
            addItem(mFirstPosition, null, getChildAt(0).getLeft(), false);
        }
        View last = getChildAt(getChildCount() - 1);
        while (mFirstPosition + getChildCount() < mItemCount && last.getRight() < getWidth()) {
            last = addItem(mFirstPosition + getChildCount(), null, last.getRight(), true);
        }
        // Re-read, because removals and prepends change which view is child 0.
        mFirstLeft = getChildAt(0).getLeft();
    }

    private View takeScrap() {
        // With more than one view type, a scrapped view could be of the wrong type, so recycling
        // is turned off entirely.
        if (mScrap.isEmpty() || mAdapter.getViewTypeCount() != 1) {
            return null;
        }
        return mScrap.remove(mScrap.size() - 1);
    }

    /** Adds the item with its left edge at edge, or its right edge there when not after. */
    private View addItem(int position, View convert, int edge, boolean after) {
        View child = mAdapter.getView(position, convert != null ? convert : takeScrap(), this);
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // -1 appends and 0 prepends, matching after; true keeps the addition from requesting
        // another layout during this one.
        addViewInLayout(child, after ? -1 : 0, lp, true);
        // The height is the view's full height exactly; the width comes from the item's layout
        // params in measureItem.
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        int width = child.getMeasuredWidth();
        int left = after ? edge : edge - width;
        child.layout(left, getPaddingTop(), left + width, getPaddingTop() + child.getMeasuredHeight());
        // Recycled views may carry an old selected state, so each added child is set from
        // mSelectorPosition.
        child.setSelected(position == mSelectorPosition);
        return child;
    }

    private void measureItem(View child, int heightMeasureSpec) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
        }
        // A fixed layout width is used exactly; WRAP_CONTENT or MATCH_PARENT is measured
        // unconstrained, so items take their natural width.
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Items without params wrap their width and fill the row's height.
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** Runs the smooth moves of the row, one animation frame at a time. */
    class FlingRunnable implements Runnable {
        final OverScroller mScroller;
        private int mLastX;

        FlingRunnable(Context context) {
            mScroller = new OverScroller(context);
        }

        /** Moves the items left by distance pixels (right when negative). */
        void startScroll(int distance) {
            // Dropping any pending frame lets a new move replace the running one; mLastX restarts
            // because each move starts at scroller x = 0.
            removeCallbacks(this);
            mLastX = 0;
            mScroller.startScroll(0, 0, distance, 0);
            postOnAnimation(this);
        }

        @Override
        public void run() {
            // No frame is reposted once the scroller has finished.
            if (!mScroller.computeScrollOffset()) {
                return;
            }
            int x = mScroller.getCurrX();
            // The step since the last frame, negated: x rising from 0 to 80 yields negative deltas
            // that together move the items 80 left.
            int delta = mLastX - x;
            mLastX = x;
            // A shortfall means an end item reached the padding, so the move ends early.
            if (trackMotionScroll(delta) != delta) {
                mScroller.forceFinished(true);
            }
            if (!mScroller.isFinished()) {
                // Reposted every frame until the scroller is finished.
                postOnAnimation(this);
            }
        }
    }
}
