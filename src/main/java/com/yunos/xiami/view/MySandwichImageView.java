/*
 * Image view with anti-aliasing switched on in every constructor. It paints a fixed placeholder
 * drawable whenever the parent class asks for the default remote image.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.yunos.tv.app.ui.SandwichImageView;

import st.com.xiami.R;

public class MySandwichImageView extends SandwichImageView {

	public MySandwichImageView(Context context) {
		super(context);
		setAntiAlias(true);
	}
	
	public MySandwichImageView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		setAntiAlias(true);
	}

	public MySandwichImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setAntiAlias(true);
	}
	
	/**
	 * Field initialisers run after the super constructor returns, so this drawable is not yet set
	 * while super's constructor runs.
	 */
	Drawable defaultCover = getResources().getDrawable(R.drawable.tv_cloud_blankicon_music);
	
	@Override
	protected void onDraw(android.graphics.Canvas canvas) {
		super.onDraw(canvas);
	}
	
	@Override
	protected void onDrawDefaultRemote(Canvas canvas) {
		int saveCount = canvas.getSaveCount();
		canvas.save();
		int scrollX = getScrollX();
		int scrollY = getScrollY();
		// The content box in scrolled coordinates: the view's size minus padding, shifted by the
		// scroll offsets.
		Rect rect = new Rect(getPaddingLeft() + scrollX, getPaddingTop() + scrollY,
				getRight() + scrollX - getLeft() - getPaddingRight(), getBottom() + scrollY
						- getTop() - getPaddingBottom());
		Matrix matrix = configureBounds(defaultCover, false);
		if(null != matrix) {			
			canvas.concat(matrix);
		}
		draw(canvas, rect, defaultCover, true, matrix);
		// Restoring to the count read before save undoes the matrix concat for later drawing.
		canvas.restoreToCount(saveCount);
	}
}
