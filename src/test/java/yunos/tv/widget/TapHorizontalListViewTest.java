/*
 * Checks two scroll rules of TapHorizontalListView on a focused 300-wide list of ten 80-wide
 * items. With overEdge(false), the selected item stays flush with the list's ends; with tap index
 * 1, a step left onto a shown item leaves the list in place. Each test must call showList() first,
 * since it sets the shared list field.
 */
package yunos.tv.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowUiAutomation;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TapHorizontalListViewTest {
	private TapHorizontalListView list;

	/** A focused list 300 wide of ten items 80 wide. */
	private void showList() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		list = new TapHorizontalListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"}) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View item = super.getView(position, convertView, parent);
				// 300 / 80 = 3.75 items fit, so reaching item 9 needs scrolling.
				item.setLayoutParams(new ViewGroup.LayoutParams(80, 100));
				return item;
			}
		});
		activity.setContentView(list, new FrameLayout.LayoutParams(300, 100));
		shadowOf(Looper.getMainLooper()).idle();
		list.requestFocus();
	}

	/** Presses the key count times, each after the list's move has ended. */
	private void press(int code, int count) {
		for (int i = 0; i < count; i++) {
			long now = SystemClock.uptimeMillis();
			ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, code, 0));
			ShadowUiAutomation.injectInputEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, code, 0));
			// Running the looper after every key lets each move end before the next press, so no
			// press arrives mid-scroll.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void withoutOverEdgeTheListScrollsToItsLastItemAndStopsAtTheEdge() {
		showList();
		list.overEdge(false);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 9);
		assertEquals(9, list.getLastVisiblePosition());
		// Item 9 ends at 300, the list's right edge, not past it.
		assertEquals(300, list.getSelectedView().getRight());
		press(KeyEvent.KEYCODE_DPAD_LEFT, 9);
		assertEquals(0, list.getSelectedView().getLeft());
	}

	@Test
	public void withATapIndexAStepLeftOntoAShownItemLeavesTheListInPlace() {
		showList();
		list.setTapIndex(1);
		press(KeyEvent.KEYCODE_DPAD_RIGHT, 4);
		int first = list.getFirstVisiblePosition();
		press(KeyEvent.KEYCODE_DPAD_LEFT, 1);
		assertEquals(3, list.getSelectedItemPosition());
		// Item 3 was already shown, so the first visible position stays the same.
		assertEquals(first, list.getFirstVisiblePosition());
	}
}
