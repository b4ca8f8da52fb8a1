/*
 * Joins an AdapterView to a ListAdapter that wraps a ListModel created by the Provider. Row
 * additions, clearing and delegate registration are forwarded to that adapter. The constructor
 * makes the adapter the view's adapter and also its click, long-click and selection listener, so
 * the adapter handles item interaction. AbsRemoteList creates one proxy per onViewCreated and
 * reaches the adapter through getListAdapter.
 */
package com.yunos.tv.app.list;

import android.content.ContentValues;
import android.content.Context;
import android.widget.AdapterView;

import com.yunos.tv.model.ItemDelegate;
import com.yunos.tv.model.ListAdapter;
import com.yunos.tv.model.ListModel;
import com.yunos.tv.model.MetaType;

import java.util.HashMap;
import java.util.List;

final class ListViewProxy {
    
	private final ListAdapter listAdapter;
	private final ListModel listModel;
    @SuppressWarnings("unused")
	private final AdapterView<android.widget.Adapter> adapterView;
    
    public ListViewProxy(Context context,final AdapterView<android.widget.Adapter> adapterView,String dataBaseName,String tableName,Provider provider) {
    	this.listModel = provider.createMolel();
    	this.listAdapter = new ListAdapter(context,listModel);
    	this.adapterView = adapterView;
    	// adapterView is dereferenced right away, so it must be non-null.
    	adapterView.setAdapter(listAdapter);
		adapterView.setOnItemClickListener(listAdapter);
		adapterView.setOnItemLongClickListener(listAdapter);
		adapterView.setOnItemSelectedListener(listAdapter);
    }
    
	public ListAdapter getListAdapter() {
		return listAdapter;
	}

	public ListModel getListModel() {
		return listModel;
	}
	
	public void registerItemDelegate(String itemType, ItemDelegate itemDelegate) {
		listAdapter.register(itemType, itemDelegate);
	}
	
	/**
	 * The count comes from the model, not from the adapter.
	 */
	public int getCount() {
		return listModel.getCount();
	}
	
	public void add(ContentValues contentValues,ItemDelegate itemDelegate ,String itemType,boolean isPage) {
		listAdapter.add(contentValues, itemDelegate, itemType, isPage);
	}
	
	public void add(List<ContentValues> contentValuesList,List<ItemDelegate> itemDelegates,String itemType,boolean isPage) {
		listAdapter.add(contentValuesList, itemDelegates, itemType, isPage);
	}
	
	public void destroy() {
	}
	
	public void dropTable() {
	}
	
	public void clear() {
		listAdapter.clear();
	}
	
	public void bindTable(String tableName,Provider provider) {
	}
	
	/**
	 * Starts from the adapter's base schema. The provider's entries are added on top and replace
	 * any entry with the same key.
	 */
	public HashMap<String,MetaType> createSchema(Provider provider) {
		HashMap<String,MetaType> schema = ListAdapter.createSchema();
		schema.putAll(provider.getSchema());
		return schema;
	}
}
