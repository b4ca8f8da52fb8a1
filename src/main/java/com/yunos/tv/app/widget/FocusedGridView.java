/*
 * A GridView that draws its selected child last and scaled, and draws a focus frame, with an
 * optional shadow under it, that glides to the selected item. The internal selection listener
 * calls selectionChanged, which restarts the glide with mFramesLeft, reports gain and loss to the
 * FocusItemSelectedListener, and invalidates. dispatchDraw then moves mFrameRect part of the way
 * each pass and invalidates until it arrives. Losing or gaining focus empties mFrameRect, so the
 * next frame appears directly on the item.
 */
package com.yunos.tv.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

/**
 * A GridView for remote-control use: the selected item is drawn enlarged and on top, and a focus
 * frame (over a shadow) slides to it over a number of frames while the grid has focus.
 */
public class FocusedGridView extends GridView {

	public interface FocusItemSelectedListener {
		/** isSelected is true for the item that gained the selection, false for the one that lost it. */
		void onItemSelected(View v, int position, boolean isSelected, AdapterView parent);
	}

	public interface onKeyDownListener {
		/** Returns true when it consumed the key; the grid then leaves it alone. */
		boolean onKeyDown(int keyCode, KeyEvent event);
	}

	private Drawable mFocusDrawable;
	private Drawable mFocusShadow;
	/**
	 * With NO_ID the frame follows the whole selected item; otherwise it follows the child view
	 * with this id.
	 */
	private int mFocusViewId = View.NO_ID;
	private float mItemScaleX = 1f;
	private float mItemScaleY = 1f;
	/**
	 * Despite its name this is the number of draw passes a glide takes, never below 1.
	 */
	private int mFrameRate = 1;
	/**
	 * The passes left in the current glide; dispatchDraw counts it down to 0.
	 */
	private int mFramesLeft;
	/**
	 * Where the frame is now, in grid coordinates; empty means the next pass puts it directly on
	 * the item.
	 */
	private final Rect mFrameRect = new Rect();
	private final Rect mTargetRect = new Rect();
	private final Rect mPadding = new Rect();
	private FocusItemSelectedListener mFocusItemSelectedListener;
	private onKeyDownListener mOnKeyDownListener;
	/**
	 * Used to find the view that lost the selection and to skip repeated reports for one position.
	 */
	private int mLastPosition = INVALID_POSITION;

	public FocusedGridView(Context context) {
		super(context);
		init();
	}

	public FocusedGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public FocusedGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Lets getChildDrawingOrder put the selected child last.
		setChildrenDrawingOrderEnabled(true);
		// The inherited listener slot is taken here. Setting a plain OnItemSelectedListener
		// through the inherited method would replace this one and stop the glide and the
		// FocusItemSelectedListener calls.
		super.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				selectionChanged(position, view);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				selectionChanged(INVALID_POSITION, null);
			}
		});
	}

	/** The number of frames the focus frame takes to reach a newly selected item. */
	public void setFrameRate(int frames) {
		// Values below 1 become 1, so a glide takes at least one pass and dispatchDraw never
		// divides by 0.
		mFrameRate = Math.max(1, frames);
	}

	public void setItemScaleValue(float scaleX, float scaleY) {
		mItemScaleX = scaleX;
		mItemScaleY = scaleY;
		invalidate();
	}

	public void setFocusResId(int resId) {
		mFocusDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFocusShadowResId(int resId) {
		mFocusShadow = getResources().getDrawable(resId);
		invalidate();
	}

	/** The id of the view inside each item whose bounds the frame follows; without it, the item's. */
	public void setFocusViewId(int id) {
		mFocusViewId = id;
	}

	public void setOnItemSelectedListener(FocusItemSelectedListener listener) {
		mFocusItemSelectedListener = listener;
	}

	public void setOnKeyDownListener(onKeyDownListener listener) {
		mOnKeyDownListener = listener;
	}

	private void selectionChanged(int position, View view) {
		// The grid may report the same position again; that neither restarts the glide nor repeats
		// the reports.
		if (position == mLastPosition) {
			return;
		}
		// The old view is found by its offset from the first visible position; if it has scrolled
		// off, getChildAt gives null and no loss is reported.
		View old = mLastPosition == INVALID_POSITION ? null : getChildAt(mLastPosition - getFirstVisiblePosition());
		int oldPosition = mLastPosition;
		mLastPosition = position;
		mFramesLeft = mFrameRate;
		if (mFocusItemSelectedListener != null) {
			if (old != null) {
				mFocusItemSelectedListener.onItemSelected(old, oldPosition, false, this);
			}
			// The gain is reported only while the grid has focus; onFocusChanged reports it when
			// focus arrives.
			if (view != null && hasFocus()) {
				mFocusItemSelectedListener.onItemSelected(view, position, true, this);
			}
		}
		invalidate();
	}

	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
		View selected = getSelectedView();
		if (mFocusItemSelectedListener != null && selected != null) {
			// The selected item gains with the grid's focus and loses with it.
			mFocusItemSelectedListener.onItemSelected(selected, getSelectedItemPosition(), gainFocus, this);
		}
		// An empty frame makes the next draw put the frame directly on the item, without a glide
		// from stale bounds.
		mFrameRect.setEmpty();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The listener sees every key first, and a true answer keeps the grid from moving the
		// selection.
		if (mOnKeyDownListener != null && mOnKeyDownListener.onKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private boolean isFocusedItem(View child) {
		return child == getSelectedView() && hasFocus();
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The selected child is drawn last, so its enlarged image lies over its neighbours.
		int selected = getSelectedItemPosition() - getFirstVisiblePosition();
		// When the selected item is off screen, the order is unchanged.
		if (selected < 0 || selected >= childCount) {
			return i;
		}
		if (i == childCount - 1) {
			return selected;
		}
		// For example, with 5 children and the selected one at 2, the order is 0, 1, 3, 4, 2.
		return i >= selected ? i + 1 : i;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (!isFocusedItem(child)) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int saveCount = canvas.save();
		// The scale is about the child's centre in grid coordinates, so the item grows on all
		// sides around where it is.
		canvas.scale(mItemScaleX, mItemScaleY, (child.getLeft() + child.getRight()) / 2f,
				(child.getTop() + child.getBottom()) / 2f);
		// Kept so that a child still animating gets another draw after the canvas is restored.
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saveCount);
		return more;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		View child = getSelectedView();
		if (child == null || !hasFocus() || mFocusDrawable == null) {
			return;
		}
		View target = mFocusViewId == View.NO_ID ? null : child.findViewById(mFocusViewId);
		if (target == null) {
			target = child;
		}
		target.getDrawingRect(mTargetRect);
		// The target's bounds, in its own coordinates, are moved into the grid's coordinates.
		offsetDescendantRectToMyCoords(target, mTargetRect);
		// The frame follows the enlarged item, scaled about the item's centre.
		float cx = (child.getLeft() + child.getRight()) / 2f;
		float cy = (child.getTop() + child.getBottom()) / 2f;
		// For example, with centre cx 100, left 40 and scale 1.1, the left edge becomes 100 + (40
		// - 100) * 1.1 = 34.
		mTargetRect.set((int) (cx + (mTargetRect.left - cx) * mItemScaleX),
				(int) (cy + (mTargetRect.top - cy) * mItemScaleY),
				(int) (cx + (mTargetRect.right - cx) * mItemScaleX),
				(int) (cy + (mTargetRect.bottom - cy) * mItemScaleY));
		// The frame goes straight to the target on the first pass after a focus change, or on the
		// glide's last pass.
		if (mFrameRect.isEmpty() || mFramesLeft <= 1) {
			mFrameRect.set(mTargetRect);
			mFramesLeft = 0;
		} else {
			// Each pass covers 1/mFramesLeft of what remains. With 3 passes from 0 to 90 the edge
			// goes to 30, then 60, then snaps to 90.
			mFrameRect.left += (mTargetRect.left - mFrameRect.left) / mFramesLeft;
			mFrameRect.top += (mTargetRect.top - mFrameRect.top) / mFramesLeft;
			mFrameRect.right += (mTargetRect.right - mFrameRect.right) / mFramesLeft;
			mFrameRect.bottom += (mTargetRect.bottom - mFrameRect.bottom) / mFramesLeft;
			mFramesLeft--;
			// Asks for the next pass until the glide is done.
			invalidate();
		}
		// The shadow is drawn first, so the focus frame lies over it.
		if (mFocusShadow != null) {
			drawAround(canvas, mFocusShadow);
		}
		drawAround(canvas, mFocusDrawable);
	}

	private void drawAround(Canvas canvas, Drawable d) {
		// The drawable's padding is added outside the frame, so its border surrounds the target
		// instead of covering it.
		d.getPadding(mPadding);
		d.setBounds(mFrameRect.left - mPadding.left, mFrameRect.top - mPadding.top,
				mFrameRect.right + mPadding.right, mFrameRect.bottom + mPadding.bottom);
		d.draw(canvas);
	}
}
