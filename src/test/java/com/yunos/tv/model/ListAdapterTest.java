/*
 * Checks ListAdapter over several kinds of ListModel: an in-memory model, a sorted one, a proxy
 * that reorders its source, and a row added from another thread. adapter() registers the shared
 * TitleDelegate under "song" and makes the adapter both the ListView's adapter and its click
 * listener. texts() reads each row's title back by asking the adapter for that row's view. Clicks
 * go through ListView.performItemClick, so they reach delegates by the same path as a tap.
 */
package com.yunos.tv.model;

import static com.yunos.tv.model.TitleDelegate.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ListAdapterTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final ListView list = new ListView(app);
	private final TitleDelegate delegate = new TitleDelegate();

	private ListAdapter adapter(ListModel model) {
		ListAdapter adapter = new ListAdapter(app, model);
		adapter.register("song", delegate);
		list.setAdapter(adapter);
		list.setOnItemClickListener(adapter);
		return adapter;
	}

	private String texts(ListAdapter adapter) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing no convert view makes the adapter create and bind a new view for every
			// index.
			texts.append(((TextView) adapter.getView(i, null, list)).getText()).append(' ');
		}
		return texts.toString().trim();
	}

	@Test
	public void memoryModelRowsAreShownAndClickedThroughTheirDelegate() {
		MemoryListModel model = new MemoryListModel();
		ListAdapter adapter = adapter(model);
		adapter.add(row("a", 1), null, "song", false);
		// A row added with async true isn't counted until model.invalidate, so the list shows "a"
		// first and "a b" only after the invalidate.
		adapter.add(row("b", 2), null, "song", true);
		assertEquals("a", texts(adapter));
		model.invalidate();
		assertEquals("a b", texts(adapter));
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList("b"), delegate.clicks);
	}

	@Test
	public void sortedModelSortsDeletesAndClears() {
		SortMemeryListModel model = new SortMemeryListModel();
		final List<Integer> counts = new ArrayList<Integer>();
		// The expected [3, 2] means the count callback fires after the three-row add and after the
		// delete, but not for the clear.
		model.registerOnCountChangedCallback(counts::add);
		ListAdapter adapter = adapter(model);
		adapter.add(Arrays.asList(row("c", 3), row("a", 1), row("b", 2)), null, "song", false);
		// Sorting on column n puts the rows in order 1, 2, 3, that is "a b c".
		model.sort("n");
		assertEquals("a b c", texts(adapter));
		model.delete(0, false);
		assertEquals("b c", texts(adapter));
		adapter.clear();
		assertEquals("", texts(adapter));
		assertEquals(Arrays.asList(3, 2), counts);
	}

	@Test
	public void proxyModelShowsTheSourceRowsInItsOwnOrder() {
		// With three rows, position i maps to source row 2 - i both ways, so position 0 shows
		// source row c.
		AbsProxyListModel reversed = new AbsProxyListModel() {
			public int getCount() {
				return sourceModel.getCount();
			}

			public int mapFromSource(int sourceIndex) {
				return getCount() - 1 - sourceIndex;
			}

			public int mapToSource(int index) {
				return getCount() - 1 - index;
			}
		};
		reversed.setSourceModel(new MemoryListModel());
		ListAdapter adapter = adapter(reversed);
		adapter.add(Arrays.asList(row("a", 1), row("b", 2), row("c", 3)), null, "song", false);
		assertEquals("c b a", texts(adapter));
		// match answers in the proxy's positions: "a" is source row 0, which maps to position 2.
		assertEquals(Arrays.asList(2), reversed.match("title", "a"));
		list.performItemClick(null, 0, 0);
		assertEquals(Arrays.asList("c"), delegate.clicks);
	}

	@Test
	public void delegatesOfRowsAddedAsyncGoToThoseRows() {
		MemoryListModel model = new MemoryListModel();
		ListAdapter adapter = adapter(model);
		TitleDelegate first = new TitleDelegate();
		TitleDelegate rest = new TitleDelegate();
		adapter.add(row("a", 1), first, "song", true);
		// The delegate list holds one entry per row, so b and c both get rest.
		adapter.add(Arrays.asList(row("b", 2), row("c", 3)), Arrays.<ItemDelegate>asList(rest, rest), "song", true);
		model.invalidate();
		for (int i = 0; i < 3; i++) {
			list.performItemClick(null, i, i);
		}
		assertEquals(Arrays.asList("a"), first.clicks);
		assertEquals(Arrays.asList("b", "c"), rest.clicks);
	}

	@Test
	public void aRowAddedOnAWorkerThreadIsCountedWhenTheListIsNotified() throws Exception {
		MemoryListModel model = new MemoryListModel();
		ListAdapter adapter = adapter(model);
		adapter.add(row("a", 1), null, "song", false);
		// The list is measured before the worker adds a row off the main thread. Layout and idling
		// the main looper then let the change reach the list before the count is read.
		list.measure(0, 0);
		Thread worker = new Thread(() -> adapter.add(row("b", 2), null, "song", false));
		worker.start();
		worker.join();
		list.layout(0, 0, 100, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("a b", texts(adapter));
	}
}
