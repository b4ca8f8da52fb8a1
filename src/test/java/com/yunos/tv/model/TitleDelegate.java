/*
 * Shared test delegate for list rows, groups and children. Every view is a plain TextView showing
 * the row's "title", and match always accepts, so any view can be reused for any row. Each click
 * records the clicked row's title in clicks, which the tests compare with what they expect. row
 * builds the two-column ContentValues that the tests feed to their models.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A row, group and child delegate for the tests: shows a row's "title" in a TextView and records
 * the titles of the rows clicked.
 */
public class TitleDelegate implements ItemDelegate, ExpandableGroupItemDelegate, ExpandableChildItemDelegate {
	/**
	 * Titles of clicked rows, groups and children in click order; it is never cleared.
	 */
	public final List<String> clicks = new ArrayList<String>();

	/**
	 * Every row has a text "title" and a long "n"; the sorted and SQLite tests use "n".
	 */
	public static ContentValues row(String title, long n) {
		ContentValues row = new ContentValues();
		row.put("title", title);
		row.put("n", n);
		return row;
	}

	public View createView(ViewGroup parent, LayoutInflater inflater, int index, ContentValues itemData) {
		return new TextView(parent.getContext());
	}

	public View createView(ViewGroup parent, LayoutInflater inflater, boolean flag) {
		return new TextView(parent.getContext());
	}

	public boolean match(View itemView, int index, ContentValues itemData) {
		return true;
	}

	public boolean match(View view, boolean flag) {
		return true;
	}

	public void bindView(View view, int index, ContentValues itemData) {
		((TextView) view).setText(itemData.getAsString("title"));
	}

	/**
	 * The group and child form reuses the list form, which ignores the index.
	 */
	public void bindView(View view, ContentValues data, boolean flag) {
		bindView(view, 0, data);
	}

	/**
	 * The title is read from the model at the clicked index, so any reordering by a proxy model
	 * shows in what is recorded.
	 */
	public void onItemClick(int index, ListModel model, View view) {
		clicks.add(model.getItemData(index).getAsString("title"));
	}

	/**
	 * An ArrayList add always returns true, so every group click is reported as handled.
	 */
	public boolean onGroupClick(ContentValues data) {
		return clicks.add(data.getAsString("title"));
	}

	public boolean onChildClick(ContentValues data) {
		return clicks.add(data.getAsString("title"));
	}

	public void onItemSelected(int index, ListModel model, View view) {
	}

	public void onNothingSelected() {
	}

	public boolean onItemLongClick(int index, ListModel model, View view) {
		return false;
	}
}
