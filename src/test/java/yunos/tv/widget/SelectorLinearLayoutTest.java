/*
 * Drives a SelectorLinearLayout in a SelectorScrollView with injected D-pad keys. It checks the
 * selector bounds the layout hands its adjuster, the focused child's scale, the scroll and the
 * list's selection. Three 100-high rows and a list of five 80-wide items sit in a 300×200 window,
 * so moving down walks the rows and then scrolls into the list.
 */
package yunos.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelectorLinearLayoutTest {
	/**
	 * Rect.set copies the adjusted bounds, so this field holds values from the latest draw, not a
	 * reference the layout could change later.
	 */
	private final Rect selector = new Rect();
	private SelectorScrollView scroll;

	/**
	 * Advances no time between the calls, so back-to-back presses arrive before the first one's
	 * animation can end.
	 */
	private static void press(int code) throws Exception {
		long now = SystemClock.uptimeMillis();
		ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
		ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
	}

	/** Lets the animations end, then draws, which paints the selector. */
	private void settle() {
		// The assertions read end positions, so this second must outlast every animation the keys
		// start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		scroll.draw(new Canvas(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void keysMoveTheSelectorOverTheRowsAndAlongTheList() throws Exception {
		Activity activity = Robolectric.setupActivity(Activity.class);
		scroll = new SelectorScrollView(activity);
		SelectorLinearLayout layout = new SelectorLinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setSelectionBoundsAdjuster(selector::set);
		scroll.addView(layout);
		for (int i = 1; i <= 3; i++) {
			Button row = new Button(activity);
			row.setBackgroundColor(Color.GRAY);
			row.setPadding(0, 0, 0, 0);
			row.setTag(i);
			row.setOnFocusChangeListener(layout);
			// Rows sit at y 0, 100 and 200, which puts the list at y 300.
			layout.addView(row, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		}
		TapHorizontalListView list = new TapHorizontalListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"a", "b", "c", "d", "e"}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				// Item n spans x 80n to 80n+80.
				item.setLayoutParams(new ViewGroup.LayoutParams(80, 100));
				item.setPadding(0, 0, 0, 0);
				return item;
			}
		});
		list.setTag(4);
		list.setOnFocusChangeListener(layout);
		list.setOnItemSelectedListener(layout);
		list.setPositionController(layout);
		layout.addView(list, LinearLayout.LayoutParams.MATCH_PARENT, 100);
		activity.setContentView(scroll, new FrameLayout.LayoutParams(300, 200));
		shadowOf(Looper.getMainLooper()).idle();

		View first = layout.getChildAt(0);
		first.requestFocus();
		settle();
		// the focused row grown by a tenth about its centre
		assertEquals(new Rect(-15, -5, 315, 105), selector);
		assertEquals(1.1f, first.getScaleX(), 0.001f);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
		assertEquals(new Rect(-15, 95, 315, 205), selector);
		assertEquals(1f, first.getScaleX(), 0.001f);

		// the second move comes before the first one's animation is over
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		press(KeyEvent.KEYCODE_DPAD_DOWN);
		settle();
		assertTrue(list.hasFocus());
		// With the list at y 300, a scroll of 200 shows it in the lower half of the 200-high view.
		assertEquals(200, scroll.getScrollY());
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		assertEquals(1, list.getSelectedItemPosition());
		// Item 1 is 80..160 by 300..400; 88×110 about its centre (120, 350) gives this, unshifted
		// by the scroll.
		assertEquals(new Rect(76, 295, 164, 405), selector);

		// a key pressed while the list scrolls is dropped with its key-up, and only that one
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		press(KeyEvent.KEYCODE_DPAD_RIGHT);
		settle();
		// From 1 the three presses reach 3, not 4.
		assertEquals(3, list.getSelectedItemPosition());
		// A lone key-up after settling is not consumed, so only the dropped press's key-up was
		// swallowed.
		assertFalse(list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_RIGHT)));
	}
}
