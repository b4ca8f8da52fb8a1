/*
 * Abstract store of groups, each with its own child rows, all held as ContentValues.
 * ExpandableListAdapter reads counts and rows by position and appends through the add methods,
 * passing their async flag on unchanged. As an AbsModel it reports changes to its listener.
 */
package com.yunos.tv.model;

import android.content.ContentValues;

import java.util.List;

public abstract class ExpandableListModel extends AbsModel {

	public abstract int getGroupCount();

	public abstract ContentValues getGroup(int groupPosition);

	public abstract int getChildrenCount(int groupPosition);

	public abstract ContentValues getChild(int groupPosition,
			int childPosition);

	
	public abstract boolean addGroupItem(ContentValues data, boolean async);
	
	public abstract void addGroupItemList(List<ContentValues> dataList, boolean async);
	
	public abstract boolean addChildItem(int groupPosition, ContentValues data, boolean async);
	
	public abstract void addChildItemList(int groupPosition, List<ContentValues> dataList, boolean async);
	
	public abstract void clear();

}
