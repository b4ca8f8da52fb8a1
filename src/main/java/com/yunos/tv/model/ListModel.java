package com.yunos.tv.model;

import android.content.ContentValues;
import android.util.Pair;

import java.util.List;

/**
 * Flat data source for ListAdapter. Rows are ContentValues carrying an ItemType entry written by
 * the adapter.
 */
public abstract class ListModel extends AbsModel {

	public abstract String getName();

	public abstract int getCount();

	/**
	 * The rows held, with those added async that getCount() does not show yet: the index the next
	 * added row takes.
	 */
	public int getItemCount() {
		return getCount();
	}

	public abstract ContentValues getItemData(int index);

	/**
	 * Returns the indices of rows whose value under key equals value.
	 */
	public abstract List<Integer> match(String key, String value);

	public abstract boolean addItem(ContentValues data, boolean async);
	
	public abstract void updateItem(int index, ContentValues data, boolean async);
	
	public abstract void updateItemList(List<Pair<Integer, ContentValues>> dataList, boolean async);
	
	public abstract void addItemList(List<ContentValues> dataList, boolean async);
	
	public abstract void invalidate();

	public abstract void clear();
}
