/*
 * Tests ScaleRectLinearLayout.getFocusedRect. Until focus is inside the row it reports the
 * parent's rectangle, here the 300 by 200 frame. Once its button has focus it reports its own 120
 * by 60 bounds.
 */
package com.yunos.tv.app.layout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScaleRectLinearLayoutTest {

	@Test
	public void focusedRectIsTheParentsUntilFocusIsInside() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		FrameLayout parent = new FrameLayout(activity);
		ScaleRectLinearLayout row = new ScaleRectLinearLayout(activity);
		Button button = new Button(activity);
		row.addView(button, 100, 50);
		parent.addView(row, new FrameLayout.LayoutParams(120, 60));
		activity.setContentView(parent, new FrameLayout.LayoutParams(300, 200));
		// Idling lets the pending layout run, so the sizes are set before the rectangles are read.
		shadowOf(Looper.getMainLooper()).idle();

		Rect rect = new Rect();
		row.getFocusedRect(rect);
		assertEquals(new Rect(0, 0, 300, 200), rect);
		button.requestFocus();
		row.getFocusedRect(rect);
		assertEquals(new Rect(0, 0, 120, 60), rect);
	}
}
