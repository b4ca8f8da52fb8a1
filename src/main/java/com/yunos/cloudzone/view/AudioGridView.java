/*
 * Zooms the selected cell of a focused grid through a static child transformation and draws a
 * selector drawable around the zoomed bounds. setMyScaleValues and setMySelector change what is
 * drawn and call invalidate so the change shows. A cell counts as zoomed only while the grid has
 * focus and the cell is the selected view.
 */
package com.yunos.cloudzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.GridView;

/**
 * A GridView that, while focused, zooms its selected cell by the given scale values and draws the
 * given selector drawable around it.
 */
public class AudioGridView extends GridView {
	private Drawable mMySelector;
	private float mScaleX = 1f;
	private float mScaleY = 1f;
	private final Rect mRect = new Rect();

	public AudioGridView(Context context) {
		this(context, null);
	}

	public AudioGridView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.gridViewStyle);
	}

	public AudioGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Without this, getChildStaticTransformation would not be asked, and no cell would be
		// zoomed.
		setStaticTransformationsEnabled(true);
	}

	public void setMySelector(int resId) {
		mMySelector = getResources().getDrawable(resId);
		invalidate();
	}

	public void setMyScaleValues(float sx, float sy) {
		mScaleX = sx;
		mScaleY = sy;
		invalidate();
	}

	private boolean isZoomed(View child) {
		return hasFocus() && child == getSelectedView();
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		// Cleared for every child, so a cell that lost the selection goes back to its normal size.
		t.clear();
		if (isZoomed(child)) {
			t.setTransformationType(Transformation.TYPE_MATRIX);
			// The pivot is the cell's centre, so the cell grows equally on every side.
			t.getMatrix().setScale(mScaleX, mScaleY, child.getWidth() / 2f, child.getHeight() / 2f);
		}
		// Always true, so the cleared identity transformation is applied to cells that are not
		// zoomed.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// Drawn after the children, so the selector lies over the cells.
		super.dispatchDraw(canvas);
		View selected = getSelectedView();
		if (mMySelector != null && selected != null && isZoomed(selected)) {
			// For example, a 200-pixel-wide cell at scale 1.1 gives dx 10, so the rectangle
			// extends 10 pixels past each side, like the zoomed cell.
			int dx = (int) (selected.getWidth() * (mScaleX - 1f) / 2f);
			int dy = (int) (selected.getHeight() * (mScaleY - 1f) / 2f);
			mRect.set(selected.getLeft() - dx, selected.getTop() - dy, selected.getRight() + dx,
					selected.getBottom() + dy);
			mMySelector.setBounds(mRect);
			mMySelector.draw(canvas);
		}
	}
}
