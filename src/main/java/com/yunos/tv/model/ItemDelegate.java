/*
 * Contract for one kind of list row: build its view, test a recycled view for reuse and bind it,
 * and react to click, selection and long click. ListAdapter picks a delegate per row by index or
 * by the row's type key.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ItemDelegate {

	View createView(ViewGroup parent, LayoutInflater inflater, int index,
			ContentValues itemData);

	boolean match(View itemView, int index, ContentValues itemData);

	void bindView(View view, int index, ContentValues itemData);

	void onItemClick(int index, ListModel model, View view);

	void onItemSelected(int index, ListModel model, View view);
	
	void onNothingSelected();
	
	boolean onItemLongClick(int index, ListModel model, View view);

}
