/*
 * Feeds an ExpandableListView from an ExpandableListModel whose rows are ContentValues. For each
 * group and child it picks a delegate that creates, reuses and binds the row's view and handles
 * its clicks. A delegate stored for one position by addGroup or addChild wins; otherwise the one
 * registered for the row's KEY_TYPE string is used. The add methods write that type key into each
 * row before handing it to the model. The model reports changes through dataChanged, which calls
 * notifyDataSetChanged directly on the main thread and posts it there from any other thread.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public final class ExpandableListAdapter extends BaseExpandableListAdapter implements
		AbsModel.Listener, ExpandableListView.OnChildClickListener,
		ExpandableListView.OnGroupClickListener,
		ExpandableListView.OnGroupCollapseListener,
		ExpandableListView.OnGroupExpandListener {

	private ExpandableListModel model;
	/**
	 * Per-position group delegates, keyed by group position; they take precedence over the
	 * type-registered ones and are dropped by clearItemDelegateList. The map starts with capacity
	 * 16 and load factor 0.75, and is sized for one concurrent writer.
	 */
	private ConcurrentHashMap<Integer, ExpandableGroupItemDelegate> groupItemDelegateList = new ConcurrentHashMap<Integer, ExpandableGroupItemDelegate>(
			16, 0.75f, 1);
	/**
	 * Per-position child delegates: the outer key is the group position, the inner key the child
	 * position. Inner maps are made on first use by getChildItemDelegateList.
	 */
	private ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ExpandableChildItemDelegate>> childrenItemDelegateList = new ConcurrentHashMap<Integer, ConcurrentHashMap<Integer, ExpandableChildItemDelegate>>(
			16, 0.75f, 1);
	/**
	 * Fallback delegates keyed by the KEY_TYPE string stored in each row, filled by registerGroup
	 * and registerChild and kept across clear().
	 */
	private HashMap<String, ExpandableGroupItemDelegate> groupItemDelegateMap = new HashMap<String, ExpandableGroupItemDelegate>();
	private HashMap<String, ExpandableChildItemDelegate> childItemDelegateMap = new HashMap<String, ExpandableChildItemDelegate>();
	private LayoutInflater inflater;
	/**
	 * Bound to the main looper, so a change reported off the main thread becomes a
	 * notifyDataSetChanged call on the thread that owns the views.
	 */
	private Handler onDataSetChangedHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};

	public ExpandableListAdapter(Context context, ExpandableListModel model) {
		this.model = model;
		// Makes this adapter the model's listener so model changes arrive in dataChanged.
		this.model.setListener(this);
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getGroupCount() {
		return model.getGroupCount();
	}

	public int getChildrenCount(int groupPosition) {
		return model.getChildrenCount(groupPosition);
	}

	public Object getGroup(int groupPosition) {
		return model.getGroup(groupPosition);
	}

	public Object getChild(int groupPosition, int childPosition) {
		return model.getChild(groupPosition, childPosition);
	}

	/**
	 * Ids are just positions, so they shift when rows are inserted; that is why hasStableIds
	 * reports false.
	 */
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public boolean hasStableIds() {
		return false;
	}

	/**
	 * Rows and per-position delegates are cleared together because the delegates are keyed by
	 * position and would otherwise attach to whatever rows later land there. Type-registered
	 * delegates stay.
	 */
	public void clear() {
		model.clear();
		clearItemDelegateList();
	}
	
	public void clearItemDelegateList() {
		groupItemDelegateList.clear();
		childrenItemDelegateList.clear();
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// The row's KEY_TYPE value, written by addGroup, picks the delegate when no per-position
		// one is set.
		ContentValues itemData = model
				.getGroup(groupPosition);
		String keyType = itemData
				.getAsString(Constants.KEY_TYPE);
		ExpandableGroupItemDelegate itemDelegate = getGroupItemDelegate(
				groupPosition, keyType);
		View view;
		// A recycled view is reused only when the delegate's match accepts it for the current
		// expanded state; otherwise a fresh view is created. Either way bindView fills it.
		if (convertView == null) {
			view = itemDelegate.createView(parent, inflater, isExpanded);
		} else {
			if (itemDelegate.match(convertView, isExpanded)) {
				view = convertView;
			} else {
				view = itemDelegate.createView(parent, inflater, isExpanded);
			}
		}
		itemDelegate.bindView(view, itemData, isExpanded);
		return view;
	}

	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ContentValues itemData = model.getChild(
				groupPosition, childPosition);
		String keyType = itemData
				.getAsString(Constants.KEY_TYPE);
		ExpandableChildItemDelegate itemDelegate = getChildItemDelegate(
				groupPosition, childPosition, keyType);
		View view;
		// Same reuse rule as for groups, with isLastChild passed in place of the expanded flag.
		if (convertView == null) {
			view = itemDelegate.createView(parent, inflater, isLastChild);
		} else {
			if (itemDelegate.match(convertView, isLastChild)) {
				view = convertView;
			} else {
				view = itemDelegate.createView(parent, inflater,
						isLastChild);
			}
		}
		itemDelegate.bindView(view, itemData, isLastChild);
		return view;
	}

	public void registerGroup(String keyType,
			ExpandableGroupItemDelegate itemDelegate) {
		groupItemDelegateMap.put(keyType, itemDelegate);
	}

	public void registerChild(String keyType,
			ExpandableChildItemDelegate itemDelegate) {
		childItemDelegateMap.put(keyType, itemDelegate);
	}

	/**
	 * Lookup order is the delegate stored for this exact group position, then the one registered
	 * for keyType; the result is null if neither exists.
	 */
	private ExpandableGroupItemDelegate getGroupItemDelegate(int groupPosition, String keyType) {
		ExpandableGroupItemDelegate itemDelegate = groupItemDelegateList.get(groupPosition);
		if (itemDelegate == null) {			
			itemDelegate = groupItemDelegateMap.get(keyType);
		}
		
		return itemDelegate;
	}

	/**
	 * Same two-step lookup for children, going first through the group's inner map, which may not
	 * exist yet.
	 */
	private ExpandableChildItemDelegate getChildItemDelegate(int groupPosition, int childPosition, String keyType) {
		ExpandableChildItemDelegate itemDelegate = null;
		ConcurrentHashMap<Integer, ExpandableChildItemDelegate> childItemDelegateList = 
			childrenItemDelegateList.get(groupPosition);
		if (childItemDelegateList != null) {
			itemDelegate = childItemDelegateList.get(childPosition);
		}
		if (itemDelegate == null) {			
			itemDelegate = childItemDelegateMap.get(keyType);
		}

		return itemDelegate;
	}

	/**
	 * Compares thread ids to tell whether the caller is on the main thread. A failed post is only
	 * logged, so that change is not shown until the next notification.
	 */
	public void dataChanged() {
		if (Looper.getMainLooper().getThread().getId() != Thread.currentThread()
				.getId()) {
			Message msg = onDataSetChangedHandler.obtainMessage(0);
			if (!onDataSetChangedHandler.sendMessage(msg)) {
				Log.e(Constants.TAG, "sendMessage failed");
			}
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * Schema with the one column the adapter itself relies on: the type key, stored as TEXT.
	 */
	public static HashMap<String, MetaType> createSchema() {
		HashMap<String, MetaType> schema = new HashMap<String, MetaType>();
		schema.put(Constants.KEY_TYPE, MetaType.TEXT);
		return schema;
	}

	/**
	 * The delegate is stored under the group count read before the row is added. That is the
	 * position the appended group takes when the count covers every group held. A null itemData
	 * becomes an empty row that carries only the type key.
	 */
	public void addGroup(ContentValues itemData,
			ExpandableGroupItemDelegate itemDelegate, String keyType, boolean async) {
		if (itemDelegate != null) {
			groupItemDelegateList.put(model.getGroupCount(), itemDelegate);
		}
		if (itemData == null) {
			itemData = new ContentValues();
		}
		itemData.put(Constants.KEY_TYPE, keyType);
		model.addGroupItem(itemData, async);
	}
	
	/**
	 * Delegates take consecutive positions from the current group count: with 3 groups and two
	 * delegates they go to 3 and 4. With dataList null, one empty row is made per delegate, so
	 * dataList and delegateList must not both be null. Every row gets keyType, overwriting any
	 * type it had.
	 */
	public void addGroup(List<ContentValues> dataList, List<ExpandableGroupItemDelegate> delegateList, String keyType, boolean async) {		
		if (delegateList != null) {
			int index = model.getGroupCount();
			for (ExpandableGroupItemDelegate itemDelegate : delegateList) {
				groupItemDelegateList.put(index, itemDelegate);
				index++;			
			}
		}
		
		if (dataList == null) {
			dataList = new ArrayList<ContentValues>(delegateList.size());
			for (int i = 0, dataListCount = delegateList.size(); i < dataListCount; i++) {
				ContentValues itemData = new ContentValues();
				dataList.add(itemData);
			}			
		}
		for (ContentValues itemData : dataList) {
			itemData.put(Constants.KEY_TYPE, keyType);
		}
		model.addGroupItemList(dataList, async);
	}
	
	/**
	 * The child delegate goes into that group's inner map under the group's current child count,
	 * the position the new child is appended at.
	 */
	public void addChild(int groupPosition, ContentValues itemData,
			ExpandableChildItemDelegate itemDelegate, String keyType,
			boolean async) {
		if (itemDelegate != null) {
			ConcurrentHashMap<Integer, ExpandableChildItemDelegate> itemDelegateList = 
				getChildItemDelegateList(groupPosition);
			itemDelegateList.put(model.getChildrenCount(groupPosition),
					itemDelegate);
		}
		if (itemData == null) {
			itemData = new ContentValues();
		}
		itemData.put(Constants.KEY_TYPE, keyType);
		model.addChildItem(groupPosition, itemData, async);
	}
	
	/**
	 * Works like the list form of addGroup within one group: with 2 children already in the group
	 * and three delegates, they are stored under 2, 3 and 4.
	 */
	public void addChild(int groupPosition, List<ContentValues> dataList, 
			List<ExpandableChildItemDelegate> delegateList, String keyType, boolean async) {		
		if (delegateList != null) {
			ConcurrentHashMap<Integer, ExpandableChildItemDelegate> itemDelegateList = 
				getChildItemDelegateList(groupPosition);
			int index = model.getChildrenCount(groupPosition);
			for (ExpandableChildItemDelegate itemDelegate : delegateList) {
				itemDelegateList.put(index, itemDelegate);
				index++;
			}
		}
		
		if (dataList == null) {
			dataList = new ArrayList<ContentValues>(delegateList.size());
			for (int i = 0, dataListCount = delegateList.size(); i < dataListCount; i++) {
				ContentValues itemData = new ContentValues();
				dataList.add(itemData);
			}			
		}
		for (ContentValues itemData : dataList) {
			itemData.put(Constants.KEY_TYPE, keyType);
		}
		model.addChildItemList(groupPosition, dataList, async);
	}

	/**
	 * Returns the group's inner map, creating and storing an empty one when it is absent, so
	 * callers can always put into it.
	 */
	private ConcurrentHashMap<Integer, ExpandableChildItemDelegate> getChildItemDelegateList(
			int groupPosition) {
		ConcurrentHashMap<Integer, ExpandableChildItemDelegate> itemDelegateList = childrenItemDelegateList.get(groupPosition);
		if (itemDelegateList == null) {			
			itemDelegateList = new ConcurrentHashMap<Integer, ExpandableChildItemDelegate>();
			childrenItemDelegateList.put(groupPosition, itemDelegateList);
		}
		return itemDelegateList;
	}

	public void onGroupExpand(int groupPosition) {
	}

	public void onGroupCollapse(int groupPosition) {
	}

	/**
	 * The delegate's return value goes back to the view; true means the click was handled.
	 */
	public boolean onGroupClick(ExpandableListView parent, View v,
			int groupPosition, long id) {
		ContentValues itemData = model
				.getGroup(groupPosition);
		String keyType = itemData
				.getAsString(Constants.KEY_TYPE);
		ExpandableGroupItemDelegate itemDelegate = getGroupItemDelegate(
				groupPosition, keyType);
		return itemDelegate.onGroupClick(itemData);
	}

	/**
	 * Resolves the child's delegate the same way getChildView does, so a click reaches the
	 * delegate that drew the row.
	 */
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		ContentValues itemData = model
				.getChild(groupPosition, childPosition);
		String keyType = itemData
				.getAsString(Constants.KEY_TYPE);
		ExpandableChildItemDelegate itemDelegate = getChildItemDelegate(
				groupPosition, childPosition, keyType);
		return itemDelegate.onChildClick(itemData);
	}
}
