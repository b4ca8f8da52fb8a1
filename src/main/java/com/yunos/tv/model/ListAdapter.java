/*
 * Backs an AdapterView with a ListModel whose rows are ContentValues. Each row goes to an
 * ItemDelegate that builds, reuses and binds its view and handles its click, selection and long
 * click. A delegate stored for an index by add or update wins; otherwise the one registered for
 * the row's KEY_TYPE string is used. The add and update methods write the type key into each row
 * before passing it to the model. When the model reports a change off the main thread, the adapter
 * has the model invalidate on the main thread, which reports again there and reaches
 * notifyDataSetChanged.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class ListAdapter extends BaseAdapter implements AbsModel.Listener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		AdapterView.OnItemSelectedListener {

	private final ListModel model;
	/**
	 * Per-index delegate overrides, emptied by clear() and clearItemDelegateList(); the type-keyed
	 * fallbacks live in itemDelegateMap.
	 */
	private final ConcurrentHashMap<Integer, ItemDelegate> itemDelegateList = new ConcurrentHashMap<Integer, ItemDelegate>(
			16, 0.75f, 1);
	private final HashMap<String, ItemDelegate> itemDelegateMap = new HashMap<String, ItemDelegate>();
	private final LayoutInflater inflater;
	/**
	 * Runs model.invalidate() rather than notifying directly, so the model can publish its new
	 * count on the main thread; that invalidate calls dataChanged again, now on the main thread.
	 */
	private final Handler onDataSetChangedHandler = new Handler(
			Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			model.invalidate();
		}
	};

	/**
	 * Takes a ready inflater; the Context form below fetches one from the system service.
	 */
	public ListAdapter(LayoutInflater inflater, ListModel model) {
		this.inflater = inflater;
		this.model = model;
		this.model.setListener(this);
	}
	public ListAdapter(Context context, ListModel model) {
        this.model = model;
        this.model.setListener(this);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
	@Override
	public int getCount() {
		return model.getCount();
	}

	@Override
	public Object getItem(int index) {
		return model.getItemData(index);
	}

	public List<ContentValues> getAllItems() {
		return getItems(0, -1);
	}

	/**
	 * A negative end counts back from the row count, with -1 meaning the count itself. With 5
	 * rows, getItems(0, -1) gives rows 0 to 4 and getItems(1, -2) gives rows 1 to 3. An empty or
	 * reversed range returns null, not an empty list.
	 */
	public List<ContentValues> getItems(int begin, int end) {
		if (end < 0) {
			end = model.getCount() + end + 1;
		}
		int n = end - begin;
		List<ContentValues> items = null;
		if (n <= 0) {
			items = null;
		} else {
			items = new ArrayList<ContentValues>(n);
			for (int i = begin; i < end; i++) {
				items.add(model.getItemData(i));
			}
		}
		return items;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		return createView(index, convertView, parent, inflater);
	}

	/**
	 * Public so a caller can build a row with its own inflater; getView and getDropDownView both
	 * come here with the adapter's inflater. A recycled view is kept only when the delegate's
	 * match accepts it for this row.
	 */
	public View createView(int index, View convertView, ViewGroup parent, LayoutInflater inflater) {
        ContentValues itemData = model.getItemData(index);
        String keyType = itemData.getAsString(Constants.KEY_TYPE);
        ItemDelegate itemDelegate = getItemDelegate(index, keyType);
        View view;
        if (convertView == null) {
            view = itemDelegate.createView(parent, inflater, index, itemData);
        } else {
            if (itemDelegate.match(convertView, index, itemData)) {                
                view = convertView;
            } else {
                view = itemDelegate.createView(parent, inflater, index, itemData);
            }
        }
        itemDelegate.bindView(view, index, itemData);

        return view;
    }

	/**
	 * Looks first for the delegate stored for this exact index, then for the one registered for
	 * keyType.
	 */
	private ItemDelegate getItemDelegate(int index, String keyType) {
		ItemDelegate itemDelegate = itemDelegateList.get(index);
		if (itemDelegate == null) {			
			itemDelegate = itemDelegateMap.get(keyType);
		}

		return itemDelegate;
	}

	@Override
	public View getDropDownView(int index, View convertView, ViewGroup parent) {
		return createView(index, convertView, parent, inflater);
	}

	/**
	 * Per-index delegates are cleared along with the rows because they are keyed by position and
	 * would otherwise attach to rows added later at the same indices.
	 */
	public void clear() {
		model.clear();
		clearItemDelegateList();
	}
	
	public void clearItemDelegateList() {
		itemDelegateList.clear();
	}

	public void register(String keyType, ItemDelegate itemDelegate) {
		itemDelegateMap.put(keyType, itemDelegate);
	}

	/**
	 * Replaces the delegate for index only when one is given. keyType is written into itemData,
	 * overwriting any type it had, and a null itemData becomes a row holding just the type key.
	 */
	public void update(int index, ContentValues itemData,
			ItemDelegate itemDelegate, String keyType, boolean async) {
		if (itemDelegate != null) {
			itemDelegateList.put(index, itemDelegate);
		}
		if (itemData == null) {
			itemData = new ContentValues();
		}
		itemData.put(Constants.KEY_TYPE, keyType);
		model.updateItem(index, itemData, async);
	}

	/**
	 * The delegate is stored under the model's row count, which is the index the new row takes,
	 * also while rows added async are not counted yet.
	 */
	public void add(ContentValues itemData, ItemDelegate itemDelegate,
			String keyType, boolean async) {
		if (itemDelegate != null) {
			itemDelegateList.put(model.getItemCount(), itemDelegate);
		}
		if (itemData == null) {
			itemData = new ContentValues();
		}
		itemData.put(Constants.KEY_TYPE, keyType);
		model.addItem(itemData, async);
	}
	
	/**
	 * Delegates take consecutive indices from the model's row count. With 4 rows and two delegates,
	 * they go to 4 and 5. dataList and delegateList must not both be null.
	 */
	public void add(List<ContentValues> dataList,
			List<ItemDelegate> delegateList, String keyType, boolean async) {
		
		if (delegateList != null) {
			int index = model.getItemCount();
			for (ItemDelegate itemDelegate : delegateList) {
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
		model.addItemList(dataList, async);
	}

	@Override
	public void dataChanged() {
		if (Looper.getMainLooper().getThread().getId() != Thread
				.currentThread().getId()) {
			Message msg = onDataSetChangedHandler.obtainMessage(0);
			if (!onDataSetChangedHandler.sendMessage(msg)) {
				Log.e(Constants.TAG, "sendMessage failed");
			}
		} else {
			notifyDataSetChanged();
		}
	}

	/**
	 * The type key is the one column the delegate lookup reads; it is declared TEXT.
	 */
	public static HashMap<String, MetaType> createSchema() {
		HashMap<String, MetaType> schema = new HashMap<String, MetaType>();
		schema.put(Constants.KEY_TYPE, MetaType.TEXT);
		return schema;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
		// Positions at or past the count the adapter exposes are ignored.
		if (index < model.getCount()) {
			ContentValues itemData = model
					.getItemData(index);
			String keyType = itemData
					.getAsString(Constants.KEY_TYPE);
			ItemDelegate itemDelegate = getItemDelegate(index, keyType);
			itemDelegate.onItemClick(index, model, view);
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent,
			View view, int index, long id) {
		if (model != null && index < model.getCount()) {
			ContentValues itemData = model.getItemData(index);
			String keyType = itemData
					.getAsString(Constants.KEY_TYPE);
			ItemDelegate itemDelegate = getItemDelegate(index, keyType);
			itemDelegate.onItemSelected(index, model, view);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int index,
			long id) {
		// An out-of-range position returns false, so the long click is not consumed.
		if (index < model.getCount()) {
			ContentValues itemData = model.getItemData(index);
			String keyType = itemData
					.getAsString(Constants.KEY_TYPE);
			ItemDelegate itemDelegate = getItemDelegate(index, keyType);
			return itemDelegate.onItemLongClick(index, model, view);
		}

		return false;
	}
}
