/*
 * Keeps rows in memory in a synchronized list and exposes a separate count that moves only when
 * the model is invalidated on the main thread or cleared. Adds append rows, and updates merge into
 * the existing row. With async false, each call invalidates once at its end. getItemCount reports
 * every row held, so adapters can place per-index delegates ahead of rows not yet shown.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.os.Looper;
import android.util.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MemoryListModel extends ListModel {

    private List<ContentValues> dataSet = Collections.synchronizedList(new ArrayList<ContentValues>());
    /**
     * The size exposed to adapters. It changes only in invalidate() on the main thread and in
     * clear(), so rows added with async true, or from another thread, stay hidden until then.
     */
    private volatile int count = 0;

    @Override
    public String getName() {
        return null;
    }

    public int getCount() {
        return count;
    }

    /**
     * Invalidates only when async is false and the add succeeded.
     */
    public boolean addItem(ContentValues data, boolean async) {
        boolean success = addItemPure(data);
        if (!async && success) {
            invalidate();
        }

        return success;
    }

    public void updateItem(int index, ContentValues data, boolean async) {
        updateItemPure(index, data);
        if (!async) {
            invalidate();
        }
    }

    public int getItemCount() {
        return dataSet.size();
    }

    public ContentValues getItemData(int index) {
        return dataSet.get(index);
    }

    /**
     * Lists, in ascending order, each index whose value for key, read as a string, equals value;
     * rows lacking the key never match. It reads the full list, including rows not yet counted.
     */
    public List<Integer> match(String key, String value) {
        ArrayList<Integer> indexs = new ArrayList<Integer>();
        ContentValues itemData;
        for (int i = 0, dataSetCount = dataSet.size(); i < dataSetCount; i++) {
            itemData = dataSet.get(i);
            if (value.equals(itemData.getAsString(key))) {
                indexs.add(i);
            }
        }

        return indexs;
    }

    /**
     * Drops count to 0 at once on any thread, then reports through dataChanged rather than
     * invalidate.
     */
    public void clear() {
        dataSet.clear();
        count = 0;
        dataChanged();
    }

    @Override
    public void addItemList(List<ContentValues> dataList, boolean async) {
        int successCount = 0;
        for (ContentValues data : dataList) {
            if (addItemPure(data)) {
                successCount++;
            }
        }
        // One invalidation for the whole batch, skipped when nothing was added.
        if (!async && successCount > 0) {
            invalidate();
        }
    }
    
    @Override
    public void updateItemList(List<Pair<Integer, ContentValues>> itemList, boolean async) {
        for (Pair<Integer, ContentValues> item : itemList) {
            updateItemPure(item.first, item.second);
        }
        if (!async) {
            invalidate();
        }
    }

    private boolean addItemPure(ContentValues data) {
        return dataSet.add(data);
    }

    /**
     * Merges into the existing row: {type: a, title: x} updated with {title: y} becomes {type: a,
     * title: y}, and keys absent from data are kept. Only a null slot takes data itself.
     */
    private void updateItemPure(int index, ContentValues data) {
        ContentValues newData = dataSet.get(index);
        if (newData != null) {
            newData.putAll(data);
        } else {
            newData = data;
        }
        dataSet.set(index, newData);
    }

    @Override
    public void invalidate() {
        // Off the main thread only the listener is told; ListAdapter then invalidates on the main
        // thread, so the count changes together with its notification.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            count = dataSet.size();
        }
        super.dataChanged();
    }
}
