/*
 * Backs a zone grid with a list of ZoneItem pages that only grows, except on refresh. addItems
 * appends a page, or replaces everything on refresh, and notifies the grid; getView binds one item
 * into a recycled cell. Subclasses choose the cell layout and the view ids through the
 * constructor. setImageFetcher must be called before cells are bound, or thumbnails are never
 * requested. The token is read from G at bind time and appended to each thumbnail URL.
 */
package com.yunos.cloudzone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.cloudzone.conf.G;
import com.yunos.cloudzone.entity.ZoneItem;
import com.yunos.cloudzone.util.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of a zone grid, each a cell with its thumbnail, title and play mark (the ids that a
 * subclass names; 0 for none). Thumbnails load through the image fetcher, when one is given.
 */
public abstract class ThumbAdapter extends BaseAdapter {

	/**
	 * Cached in each cell's tag, so a recycled cell skips the findViewById lookups.
	 */
	public static class ViewHolder {
		ImageView thumb;
		TextView title;
		public View playView;
	}

	private final LayoutInflater mInflater;
	private final int mLayout;
	private final int mThumbId;
	private final int mTitleId;
	private final int mPlayId;
	/**
	 * Holds every page loaded so far, in order; getItems hands out this same list object.
	 */
	private final ArrayList<ZoneItem> mItems = new ArrayList<ZoneItem>();
	private ImageFetcher mImageFetcher;

	protected ThumbAdapter(Context context, int layout, int thumbId, int titleId, int playId) {
		mInflater = LayoutInflater.from(context);
		mLayout = layout;
		mThumbId = thumbId;
		mTitleId = titleId;
		mPlayId = playId;
	}

	public void setImageFetcher(ImageFetcher imageFetcher) {
		mImageFetcher = imageFetcher;
	}

	public ArrayList<ZoneItem> getItems() {
		return mItems;
	}

	/** Adds a page of items; a refresh clears the old ones first. */
	public void addItems(List<ZoneItem> items, boolean clear) {
		// A refresh passes true, so page 1 replaces the old pages instead of being appended after
		// them.
		if (clear) {
			mItems.clear();
		}
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which is stable only until the next refresh replaces the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no cell can be recycled, so one is inflated and its views are
		// looked up once.
		if (convertView == null) {
			convertView = mInflater.inflate(mLayout, parent, false);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(mThumbId);
			holder.title = (TextView) convertView.findViewById(mTitleId);
			holder.playView = convertView.findViewById(mPlayId);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ZoneItem item = mItems.get(position);
		// A layout may lack the title view, and such a cell simply shows no title.
		if (holder.title != null) {
			holder.title.setText(item.getTitle());
		}
		if (mImageFetcher != null) {
			// Thumb URLs end with "token=", so with token T the request is
			// ".../thumb?id=42&token=T". A recycled cell's earlier request is superseded by this
			// one.
			mImageFetcher.loadImage(item.getThumbUrl() + G.getToken(), holder.thumb);
		}
		return convertView;
	}
}
