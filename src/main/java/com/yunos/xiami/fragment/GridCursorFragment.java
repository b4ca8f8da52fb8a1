/*
 * Feeds a subclass-supplied Cursor into the grid that GridFragment builds. getAdapter calls
 * getCursor, keeps the result in mCursor and wraps it in GridCursorAdapter, which inflates
 * grid_item for each cell and hands binding back to the subclass's bindView. A grid click moves
 * that same mCursor to the clicked position before onItemClick sees it, so subclasses read the
 * clicked row straight from the cursor.
 */
package com.yunos.xiami.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListAdapter;

import java.sql.SQLException;

import st.com.xiami.R;

public abstract class GridCursorFragment extends GridFragment {

	/**
	 * Called from getAdapter while the grid is being created; the returned cursor is both the
	 * adapter's data and the one clicks are read from.
	 */
	abstract Cursor getCursor(AdapterView adapterView) throws SQLException;

	abstract void bindView(View view, Context context, Cursor cursor);

	class GridCursorAdapter extends CursorAdapter implements ListAdapter {

		public GridCursorAdapter(Context context, Cursor c) {
			super(context, c);
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			GridCursorFragment.this.bindView(view, context, cursor);
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			return LayoutInflater.from(context).inflate(R.layout.grid_item,
					null);
		}
	}

	private Cursor mCursor;

	@Override
	ListAdapter getAdapter(AdapterView adapterView) {
		try {
			mCursor = getCursor(adapterView);
			// An empty cursor is closed and gives a null adapter, which makes GridFragment show
			// its no-content text instead of the grid.
			if (mCursor.getCount() > 0) {
				return new GridCursorAdapter(getActivity(), mCursor);
			} else {
				mCursor.close();
				return null;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hook with an empty default; the cursor is already on the clicked row.
	 */
	void onItemClick(Cursor cursor) {

	}

	@Override
	void onGridItemClick(AdapterView<?> parent, View view, int position, long id) {
		mCursor.moveToPosition(position);
		onItemClick(mCursor);
	}

}
