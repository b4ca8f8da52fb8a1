/*
 * Keeps a list model in memory as a synchronized list of ContentValues that can be sorted by a
 * numeric column. Add, update and delete change the list at once, but the count returned by
 * getCount is refreshed only by invalidate or clear. With pure set, changes therefore stay hidden
 * from getCount until invalidate runs. Successful adds and deletes also report getCount to a
 * single registered callback. sort stores the role in a field that compare then reads, which is
 * why the class is its own Comparator.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortMemeryListModel extends SortListModel implements Comparator<Object> {
    private List<ContentValues> dataSet = Collections.synchronizedList(new ArrayList<ContentValues>());
    /**
     * Visible item count; it lags behind dataSet.size() after pure changes until invalidate runs.
     */
    private volatile int count = 0;

    private String role = null;   // 用于实现compare方法
    
    private OnCountChangedCallback callback = null;
    
    @Override
    public String getName() {
        return null;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public boolean addItem(ContentValues data, boolean pure) {
        boolean success = addItemPure(data);
        
        if (!pure && success) {
            invalidate();
        }
        if (callback != null && success) {
            // After a pure add, this reports the count from the last invalidate, not the new list
            // size.
            callback.onCountChanged(getCount());
        }
        return success;
    }

    @Override
    public void updateItem(int index, ContentValues data, boolean pure) {
        updateItemPure(index, data);
        
        if (!pure) {
            invalidate();
        }
    }

    @Override
    public int getItemCount() {
        // Live list size, which can differ from getCount.
        return dataSet.size();
    }

    @Override
    public ContentValues getItemData(int index) {
        return dataSet.get(index);
    }

    @Override
    public List<Integer> match(String role, String value) {
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        int dataSetCount = dataSet.size();
        for (int i=0; i<dataSetCount; ++i) {
            ContentValues itemData = dataSet.get(i);
            // Compares string forms, so value must not be null; the result is an empty list, not
            // null, when nothing matches.
            if (value.equals(itemData.getAsString(role))) {
                indexs.add(i);
            }
        }
        return indexs;
    }

    @Override
    public void clear() {
        dataSet.clear();
        count = 0;
        dataChanged();
    }

    @Override
    public void addItemList(List<ContentValues> dataList, boolean pure) {
        int successCount = 0;
        for (ContentValues data : dataList) {
            if (addItemPure(data)) {
                successCount++;
            }
        }
        // One invalidate and one callback cover the whole batch, and only if at least one item was
        // added.
        if (!pure && successCount > 0) {
            invalidate();
        }
        if (callback != null && successCount > 0) {
            callback.onCountChanged(getCount());
        }
    }

    @Override
    public void updateItemList(List<Pair<Integer, ContentValues>> itemList, boolean pure) {
        for (Pair<Integer, ContentValues> item : itemList) {
            updateItemPure(item.first.intValue(), item.second);
        }

        if (!pure) {
            invalidate();
        }
    }
    
    private boolean addItemPure(ContentValues data) {
        return dataSet.add(data);
    }

    private void updateItemPure(int position, ContentValues data) {
        // Merges into the stored ContentValues in place, so keys missing from data keep their old
        // values; an index out of range throws from get.
        ContentValues newData = dataSet.get(position);
        if (newData != null) {
            newData.putAll(data);
        } else {
            newData = data;
        }
        dataSet.set(position, newData);
    }
    
    @Override
    public void invalidate() {
        count = dataSet.size();
        super.dataChanged();
    }
    
    @Override
    public void sort(String role) {
        // role must be set before sorting because compare reads it; sort itself does not call
        // invalidate.
        this.role = role;
        Collections.sort(dataSet, this);
    }

    @Override
    public int compare(Object object1, Object object2) {
        ContentValues item1 =  (ContentValues) object1;
        ContentValues item2 =  (ContentValues) object2;
        
        // getAsLong returns a Long that is unboxed here, so every item needs a numeric value under
        // role.
        long value1 = item1.getAsLong(role);
        long value2 = item2.getAsLong(role);
        
        // Gives ascending order: values 3 and 7 return -1, so 3 sorts first.
        return value1>value2 ? 1 : (value1<value2 ? -1 : 0);
    }

    @Override
    public void delete(int index, boolean pure) {
        // remove returns the removed item, which decides below whether the callback is told.
        Object target = dataSet.remove(index);
        if (!pure) {
            invalidate();
        }
        if (callback != null && target != null) {
            callback.onCountChanged(getCount());
        }
    }
    
    /**
     * Only one callback is kept; registering again replaces it, and null turns reporting off.
     */
    public void registerOnCountChangedCallback(OnCountChangedCallback callback) {
        this.callback = callback;
    }
    
    public interface OnCountChangedCallback {
        public void onCountChanged(int count);
    }
}
