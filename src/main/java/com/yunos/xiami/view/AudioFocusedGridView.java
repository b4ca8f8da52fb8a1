/*
 * Grid view that paints a band drawable under each row before its children are drawn, spanning the
 * width minus side padding.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.yunos.tv.app.widget.FocusedGridView;

import st.com.xiami.R;

public class AudioFocusedGridView extends FocusedGridView {
	Rect mMyDrawRect = new Rect();
	int mLeftRightPading = getResources().getDimensionPixelSize(R.dimen.tui_padding_2);
	int mImageviewMarginBottom = getResources().getDimensionPixelSize(R.dimen.tui_margin_2);
	int verticalSpacing = getResources().getDimensionPixelSize(R.dimen.tui_margin_3);
	Drawable mInterlayer = getResources().getDrawable(R.drawable.tv_music_bookshelf);

	public AudioFocusedGridView(Context contxt) {
		super(contxt);
	}

	public AudioFocusedGridView(Context contxt, AttributeSet attrs) {
		super(contxt, attrs);
	}

	public AudioFocusedGridView(Context contxt, AttributeSet attrs, int defStyle) {
		super(contxt, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getChildCount();
		if (count > 0) {
			View v = getChildAt(0);
			if (v != null) {
				// One row step is a child's height plus the vertical spacing. With 200 px children
				// and 20 px spacing, a band is drawn every 220 px until the view's height is
				// passed.
				int blockGapHeight = verticalSpacing + v.getHeight();
				int GRIDVIEW_HEIGHT_boundary = getHeight();
				int interlayerHeight = mInterlayer.getIntrinsicHeight();

				mMyDrawRect.left = mLeftRightPading;
				mMyDrawRect.right = getWidth() - mLeftRightPading;
				// The first band starts at the child's bottom less its audio_tv view's height and
				// the margin, so it sits under the image.
				int initPos = v.getBottom() - v.findViewById(R.id.audio_tv).getHeight() - mImageviewMarginBottom;
				for(int i = initPos; i <= GRIDVIEW_HEIGHT_boundary; i += blockGapHeight) {
					mMyDrawRect.top = i;
					mMyDrawRect.bottom = mMyDrawRect.top + interlayerHeight;
					mInterlayer.setBounds(mMyDrawRect);
					mInterlayer.draw(canvas);
				}
			}
			// Runs after the bands so children cover them; with no children, neither bands nor
			// super.onDraw are drawn.
			super.onDraw(canvas);
		}
	}
}
