/*
 * Checks SQLiteDataSet, which keeps rows in the SQLite table named "songs" in "sets.db". The
 * columns come from header, extra table constraints come from the list, and rows are read and
 * written by their index in insertion order.
 */
package com.yunos.tv.model;

import static com.yunos.tv.model.TitleDelegate.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class SQLiteDataSetTest {

	@Test
	public void rowsAreKeptByIndexInTheirTable() {
		HashMap<String, MetaType> header = new HashMap<String, MetaType>();
		header.put("title", MetaType.TEXT);
		header.put("n", MetaType.INTEGER);
		SQLiteDataSet set = new SQLiteDataSet(RuntimeEnvironment.getApplication(), "sets.db", null, 1, "songs",
				header, Arrays.asList("unique (title)"));
		set.addItem(row("a", 1));
		set.addItem(row("b", 2));
		assertEquals(false, set.addItem(row("a", 3)));
		ContentValues title = new ContentValues();
		title.put("title", "c");
		// Index 1 is the row "b", so this renames it to "c".
		set.updateItem(1, title);

		// Reading from index 0 with -1 returns at least both rows, in the order they were added.
		ContentValues[] rows = set.getItemData(0, -1);
		assertEquals("a", rows[0].getAsString("title"));
		assertEquals(2L, (long) rows[1].getAsLong("n"));
		assertEquals("c", set.getItemData(1).getAsString("title"));
		assertEquals(Arrays.asList(1), set.match("title", "c"));
		// A value with no match gives null, not an empty list.
		assertNull(set.match("title", "b"));
		// Only "a" has n = 1, because the rejected "a" with n = 3 was never stored.
		assertEquals(1, set.getCount("n", "1"));
		set.clear();
		assertEquals(0, set.getCount());
		set.destroy();
	}
}
