/*
 * Supplies everything a remote list needs: where and how to query, the parameters, parsing of a
 * response into rows, paging counters, the model and task to use, and callbacks for loading state
 * and errors.
 */
package com.yunos.tv.app.list;

import android.content.ContentValues;
import android.util.Pair;

import com.yunos.tv.model.ExpandableListAdapter;
import com.yunos.tv.model.ListAdapter;
import com.yunos.tv.model.ListModel;
import com.yunos.tv.model.MetaType;

import java.util.HashMap;
import java.util.List;

public interface Provider  {

	public void onError(int errorCode, String errorMessage);

	public void onLoadingStart();
	
	public void onLoadingSuccess();
	
	public void reload();

	public Object getParams();
	
	/**
	 * AbsRemoteList uses only the list in the pair. A null pair means nothing to add. A thrown
	 * FragmentException is sent back to onError.
	 */
	public Pair<List<ContentValues>, Integer> getItems(Object object) throws FragmentException;

	public SingleAsyncTask createSingleTask();
	
	public ListModel createMolel();
	
	public String getQueryURI();
	
	public String getHttpType();
	
	public String getItemType();
	
	public List<String> getConstraintList();
	
	public HashMap<String,MetaType> getSchema();
	
	public int getTotalCount();
	
	/**
	 * After incrementPage, AbsRemoteList multiplies this by getQueryPageSize and compares the
	 * product with getTotalCount to decide whether more pages exist.
	 */
	public int getQueryPageNumber();
	
	public int getQueryPageSize();
	
	public void incrementPage();
	
	public void registerItemDelegate(ExpandableListAdapter expandableListAdapter);
	
	public void registerItemDelegate(ListAdapter listAdapter);
}
