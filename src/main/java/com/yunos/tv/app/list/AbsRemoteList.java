/*
 * Loads remote list data page by page into a ListAdapter as the user scrolls. onViewCreated builds
 * a ListViewProxy that binds the adapter to the view. startTask then asks the subclass's
 * startMoreTask for the next page, but only while more data exists, the list sits at its bottom,
 * the host is running and the proxy exists. Each result comes back on the background thread
 * through onPostInBackground. There the Provider parses it, the rows are appended and hasMore is
 * recomputed. taskId grows after every completion or error, so SingleAsyncTask treats the next
 * start as a new request instead of ignoring it.
 */
package com.yunos.tv.app.list;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.util.Pair;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.yunos.tv.model.ItemDelegate;
import com.yunos.tv.model.ListAdapter;

import java.util.List;

public abstract class AbsRemoteList implements ActivityLifecycle, RPCAsyncTask.TaskListener {
	
	public static final String dataBaseName = "listcache.db";
	private static final String TABLE_NAME_KEY = "tableName";
	private static final String HAS_MORE_KEY = "hasMore";
	@SuppressWarnings("unused")
	private static final String MORE_PAGE_NUMBER_KEY = "morePageNumber";
	/**
	 * Shared by all instances. Each onViewCreated without a restored name takes the next value,
	 * giving table names such as t0, t1, t2.
	 */
	private static int tableId = 0;

	private String tableName = null;
	private volatile ListViewProxy listViewProxy = null;
	/**
	 * This is the id handed to SingleAsyncTask.start. That method only launches when the id
	 * differs from the pending one, so the id must change after each finished or failed request.
	 */
	private int taskId = 1;
	private boolean isScrollToBottom = true;
	/**
	 * Written on the background thread in onPostInBackground and read on the main thread in
	 * startTask.
	 */
	private volatile boolean hasMore = true;

	private boolean needRestore = false;
	/**
	 * Read row by row from the background thread, so that onPause can stop a page that is still
	 * being added.
	 */
	private volatile boolean needRun = true;
	/**
	 * The highest key seen in onPreExecute. Only a finishing task with exactly this key reports
	 * onLoadingSuccess.
	 */
	private int loadingMoreItemsProgressTaskId = -1;

	protected final SingleAsyncTask task;
	protected final Provider provider;


	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// Constructor region
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public AbsRemoteList(Provider provider) {
		this.provider = provider;
		// One task per list. Every page request goes through it, so at most one request is pending
		// at a time.
		task = provider.createSingleTask();
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// interface implements entity region
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////
	public final ListAdapter getListAdapter() {
		return listViewProxy.getListAdapter();
	}
	
	public void onViewCreated(Context context, AdapterView<Adapter> adaptiveView, Bundle args, Bundle savedInstanceState) {
		// A second call is only allowed after onDestroy has cleared the proxy.
		if (listViewProxy != null) {
			throw new RuntimeException("repeat init");
		}
		// A name restored by onRestoreInstanceState is kept. Otherwise a fresh one is generated.
		if (tableName == null) {
			tableName = new StringBuilder().append("t").append(tableId).toString();
			tableId++;
		}
		listViewProxy = new ListViewProxy(context, adaptiveView, dataBaseName, tableName, provider);
		provider.registerItemDelegate(listViewProxy.getListAdapter());
		if (adaptiveView == null && listViewProxy.getCount() <= 0) {
			isScrollToBottom = true;
		}
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onPostCreate(Bundle savedInstanceState) {
	}

	public void onStart() {
	}

	public void onRestart() {
	}

	/**
	 * Resuming clears the saved-state flag, tries to load the next page and redraws rows that may
	 * have been added while paused.
	 */
	public void onResume() {
		needRun = true;
		needRestore = false;
		startTask();
		ListAdapter listAdapter = getListAdapter();
		listAdapter.notifyDataSetChanged();
	}

	public void onPause() {
		// Clearing needRun makes an onPostInBackground that is already running stop adding rows.
		// stop() cancels the pending request.
		needRun = false;
		task.stop();
	}

	public void onStop() {
	}

	public void onDestroy() {
		if (listViewProxy != null) {
			// After onSaveInstanceState the proxy is not destroyed, so the table named in the
			// bundle can be used again.
			if (needRestore == false) {
				listViewProxy.destroy();
			}
			listViewProxy = null;
		}
	}

	public void onScroll(int firstVisiableItem, int visibleItemCount, int totalItemCount) {
		// For example, first 10, visible 5 and total 15 counts as at the bottom. A total of 16
		// does not, and then startTask does nothing.
		isScrollToBottom = (firstVisiableItem + visibleItemCount == totalItemCount) ? true : false;
		startTask();
	}

	/**
	 * 开始执行任务
	 * 不执行的条件:
	 * 1、数据已经加载全部
	 * 2、ListView没有完全滚动到底端
	 * 3、NeedRun为false
	 * 4、ListViewProxy == null
	 */
	public final void startTask() {
		if (hasMore && isScrollToBottom && needRun && listViewProxy != null) {
			startMoreTask();
		}
	}

	public void add(ContentValues contentValues, ItemDelegate itemDelegate, String itemType, boolean isPaged) {
		listViewProxy.add(contentValues, itemDelegate, itemType, isPaged);
	}
	
	public void onPostInBackground(int key, Object object) {
		ListViewProxy l = listViewProxy;
		if (l != null && object != null) {
			Pair<List<ContentValues>, Integer> itemsAndTotalCount;
			List<ContentValues> itemsData;
			try {
				// A null pair means nothing to add. It leaves hasMore and the page unchanged.
				itemsAndTotalCount = provider.getItems(object);
				if (itemsAndTotalCount == null) {
					return ;
				}
			} catch (FragmentException e) {
				// The id is bumped so the same page can be requested again with a new id. The
				// error goes to the provider.
				taskId++;
				provider.onError(e.getCode(), e.getMessage());
				e.printStackTrace();
				return ;
			}

			itemsData = itemsAndTotalCount.first;
			if (itemsData != null && itemsData.size() > 0) {
				String itemType = provider.getItemType();
				int i = 0;
				for (ContentValues itemData : itemsData) {
					// If paused mid-page, the rows added so far are published and the method
					// returns. The page counter is not advanced, so hasMore stays as it was.
					if (needRun) {
						l.add(itemData, null, itemType, true);
						i++;
					} else {
						if (i > 0) {
							l.getListAdapter().dataChanged();
						}
						return;
					}
				}
				l.getListAdapter().dataChanged();
				provider.incrementPage();
				// For example, with page size 20, page number 3 after the increment and total 50,
				// 60 >= 50 makes hasMore false. A total of 70 leaves it true.
				hasMore = provider.getQueryPageSize() * provider.getQueryPageNumber() >= provider.getTotalCount() ? false : true;
			} else {
				 // A null or empty page ends paging until clearModel, resetModel or reload sets
				 // hasMore again.
				 hasMore = false;
			}
		}
	}

	public void onProgressUpdate(int key, Object... values) {
	}

	public void onCancelled(int key) {
	}

	public void onError(int key, String message) {
		taskId++;
	}

	public final int getTaskId() {
		return taskId;
	}

	public void onPreExecute(int key) {
		// Keys are task ids, which only grow. A newer task takes over the tracked key, while an
		// older one arriving late does not restart the loading indicator.
		if (key >= loadingMoreItemsProgressTaskId) {
			loadingMoreItemsProgressTaskId = key;
			provider.onLoadingStart();
		}
	}

	public void onPostExecute(int key, Object object) {
		// Runs only for non-null results, because RPCAsyncTask filters null before calling this.
		taskId++;
		if (key == loadingMoreItemsProgressTaskId) {
			provider.onLoadingSuccess();
		}
	}

	public void refresh() {
		needRun = true;
		needRestore = false;
		startTask();
	}

	public void reload() {
		if (listViewProxy != null) {
			// clearModel stops the pending request and empties the rows. provider.reload then
			// resets the provider before the first page is fetched again.
			clearModel();
			needRun = true;
			needRestore = false;
			provider.reload();
			startTask();
			ListAdapter listAdapter = getListAdapter();
			listAdapter.notifyDataSetChanged();
		}
	}

	public final void resetModel() {
		if (listViewProxy != null) {
			// Stopping first keeps a late page from landing in the rebuilt model.
			task.stop();
			listViewProxy.dropTable();
			listViewProxy.bindTable(tableName, provider);
			hasMore = true;
	    	listViewProxy.getListAdapter().clearItemDelegateList();
			listViewProxy.getListAdapter().notifyDataSetChanged();
		}
	}

	public final void clearModel() {
		if (listViewProxy != null) {
			task.stop();
			hasMore = true;
			isScrollToBottom = true;
			listViewProxy.clear();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		// This flag tells onDestroy to keep the proxy's data. onResume, refresh and reload clear
		// it again.
		needRestore = true;
		outState.putBoolean(HAS_MORE_KEY, hasMore);
		outState.putString(TABLE_NAME_KEY, tableName);
	}

	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// When the key is missing, the default is true, so loading resumes.
		hasMore = savedInstanceState.getBoolean(HAS_MORE_KEY, true);
		tableName = savedInstanceState.getString(TABLE_NAME_KEY);
	}
	
	// ///////////////////////////////////////////////////////////////////////////////////////////
	//
	// abstract method region
	//
	// ///////////////////////////////////////////////////////////////////////////////////////////
	/** 触发开始执行任务函数 */
	public abstract void startMoreTask();

}
