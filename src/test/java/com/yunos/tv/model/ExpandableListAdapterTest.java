/*
 * Checks that ExpandableListAdapter draws groups and children and sends their clicks through
 * delegates registered under a type name. The in-memory Groups model supplies the data. Groups
 * keeps one child list per group, added together with the group so indexes line up, and calls
 * dataChanged after every change. The test adds two groups and two children, reads their views
 * back, then clicks through a real ExpandableListView to see which delegate gets each click.
 */
package com.yunos.tv.model;

import static com.yunos.tv.model.TitleDelegate.row;
import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExpandableListAdapterTest {

	/** Groups and their children in memory. */
	static class Groups extends ExpandableListModel {
		final List<ContentValues> groups = new ArrayList<ContentValues>();
		/**
		 * children.get(i) holds the children of groups.get(i); the async flag is ignored
		 * throughout.
		 */
		final List<List<ContentValues>> children = new ArrayList<List<ContentValues>>();

		public int getGroupCount() {
			return groups.size();
		}

		public ContentValues getGroup(int groupPosition) {
			return groups.get(groupPosition);
		}

		public int getChildrenCount(int groupPosition) {
			return children.get(groupPosition).size();
		}

		public ContentValues getChild(int groupPosition, int childPosition) {
			return children.get(groupPosition).get(childPosition);
		}

		public boolean addGroupItem(ContentValues data, boolean async) {
			groups.add(data);
			// An empty child list is added with every group, so getChildrenCount works before any
			// child is added.
			children.add(new ArrayList<ContentValues>());
			dataChanged();
			return true;
		}

		public void addGroupItemList(List<ContentValues> dataList, boolean async) {
			for (ContentValues data : dataList) {
				addGroupItem(data, async);
			}
		}

		public boolean addChildItem(int groupPosition, ContentValues data, boolean async) {
			children.get(groupPosition).add(data);
			dataChanged();
			return true;
		}

		public void addChildItemList(int groupPosition, List<ContentValues> dataList, boolean async) {
			for (ContentValues data : dataList) {
				addChildItem(groupPosition, data, async);
			}
		}

		public void clear() {
			groups.clear();
			children.clear();
			dataChanged();
		}
	}

	@Test
	public void groupsAndChildrenAreShownAndClickedThroughTheirDelegates() {
		Application app = RuntimeEnvironment.getApplication();
		ExpandableListView list = new ExpandableListView(app);
		ExpandableListAdapter adapter = new ExpandableListAdapter(app, new Groups());
		TitleDelegate albums = new TitleDelegate();
		TitleDelegate songs = new TitleDelegate();
		// The names "album" and "song" are the type names passed to addGroup and addChild below.
		adapter.registerGroup("album", albums);
		adapter.registerChild("song", songs);
		list.setAdapter(adapter);
		// The adapter itself is the group and child click listener; it forwards each click to the
		// delegate of that row's type.
		list.setOnGroupClickListener(adapter);
		list.setOnChildClickListener(adapter);

		adapter.addGroup(Arrays.asList(row("A", 1), row("B", 2)), null, "album", false);
		adapter.addChild(1, Arrays.asList(row("b1", 1), row("b2", 2)), null, "song", false);
		assertEquals("B", ((TextView) adapter.getGroupView(1, false, null, list)).getText());
		assertEquals("b2", ((TextView) adapter.getChildView(1, 1, true, null, list)).getText());

		// With every group collapsed, flat position 1 is group B. After expanding B the flat order
		// is A, B, b1, b2, so position 3 is child b2.
		list.performItemClick(null, 1, 1);
		list.expandGroup(1);
		list.performItemClick(null, 3, 3);
		assertEquals(Arrays.asList("B"), albums.clicks);
		assertEquals(Arrays.asList("b2"), songs.clicks);
	}
}
