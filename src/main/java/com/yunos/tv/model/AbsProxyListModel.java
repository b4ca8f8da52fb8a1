/*
 * Base for list models that present another ListModel through an index mapping. Writes, reads,
 * clear, name and invalidate are passed to the source model. Proxy indices are converted with
 * mapToSource on the way in, and source indices with mapFromSource on the way out. setSourceModel
 * must run before any of these calls, and it registers this proxy as the source's listener.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsProxyListModel 
	extends ListModel
	implements AbsModel.Listener {
	
	public ListModel getSourceModel() {
		return sourceModel;
	}

	public void setSourceModel(ListModel model) {
		sourceModel = model;
		sourceModel.setListener(this);
	}

	protected ListModel sourceModel = null;
	
	public AbsProxyListModel() {}
	
	/**
	 * 把source model的index值，映射到代理Model的数据集里面。
	 * @param sourceIndex
	 * @return
	 */
	public abstract int mapFromSource(int sourceIndex);
	
	/**
	 * 把代理Model的index映射到source model里面对应的index。
	 * @param index
	 * @return
	 */
	public abstract int mapToSource(int index);

	/**
	 * Additions go to the source without mapping, because their position comes from front rather
	 * than from an index.
	 */
	@Override
	public boolean addItem(ContentValues data, boolean front) {
		return sourceModel.addItem(data, front);		
	}
	
	@Override
	public void addItemList(List<ContentValues> dataList, boolean front) {
		sourceModel.addItemList(dataList, front);
	}

	@Override
	public void updateItem(int index, ContentValues data, boolean keepCurrentValues) {
		sourceModel.updateItem(mapToSource(index), data, keepCurrentValues);
	}
	
	@Override
	public void updateItemList(List<Pair<Integer, ContentValues>> itemList, boolean keepCurrentValues) {
		int size = itemList.size();
		ArrayList<Pair<Integer, ContentValues>> sourceItemList = new ArrayList<Pair<Integer, ContentValues>>(size);
		for(int i = 0; i < size; i++) {
			Pair<Integer, ContentValues> pair = itemList.get(i);
			// A new Pair is built for each entry, so the caller's list is left untouched; for
			// example, proxy index 2 that maps to source 5 becomes (5, data).
			pair = new Pair<Integer, ContentValues>(mapToSource(pair.first.intValue()), pair.second);
			sourceItemList.add(pair);
		}
		sourceModel.updateItemList(sourceItemList, keepCurrentValues);
	}
	
	@Override
	public ContentValues getItemData(int index) {
		return sourceModel.getItemData(mapToSource(index));
	}
	
	@Override
	public List<Integer> match(String name, String value) {
		List<Integer> sourceResult = sourceModel.match(name, value);
		List<Integer> listResult = null;
		// A null result from the source stays null instead of becoming an empty list.
		if(sourceResult != null) {
			int size = sourceResult.size();
			listResult = new ArrayList<Integer>(size);
			for(int i = 0; i < size; i++) {
				listResult.add(mapFromSource(sourceResult.get(i).intValue()));
			}
		}
		return listResult;
	}
	
	@Override
	public void clear() {
		sourceModel.clear();
	}
	
	@Override
	public String getName() {
		return sourceModel.getName();
	}
	
	@Override
	public void invalidate() {
		sourceModel.invalidate();
	}
}
