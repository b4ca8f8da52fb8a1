/*
 * Feeds a cover-flow widget with a list of items that appears endless, each item showing a cover
 * image and a name. getCount reports Integer.MAX_VALUE whenever there is data, and mapToSource
 * folds any adapter position back into the real list so the items repeat; getItem and getView both
 * go through that mapping. setSelectItem stores one adapter position whose view gets a focus
 * background.
 */
package com.yunos.xiami.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.yunos.xiami.activity.PlayerApplication;
import com.yunos.xiami.data.IImagable;
import com.yunos.xiami.util.image.ImageDownloader;
import com.yunos.xiami.util.image.MyNetworkImageView;

import java.util.ArrayList;
import java.util.List;

import st.com.xiami.R;

public class XiamiCoverFlowAdapter<T extends IImagable> extends BaseAdapter {
    private List<T> mDataList = new ArrayList<T>();
    protected Context mContext;
    private ImageDownloader mImageLoader;
    LayoutInflater mInflater;
    private int selectItem;

    public XiamiCoverFlowAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);
        // The context's application must be a PlayerApplication, otherwise this cast throws.
        mImageLoader = ((PlayerApplication)context.getApplicationContext()).getImageutil().getImageLoader();
    }

    /**
     * Subtracting Integer.MAX_VALUE / 2 % size moves the origin so that the middle position maps
     * to index 0, and adding size before the last modulo keeps the result non-negative. Example
     * with size 5: 1073741823 % 5 is 3, so position 7 gives (7 - 3 + 5) % 5 = 4 and position
     * 1073741823 gives 0.
     */
    public int mapToSource(int pos) {

        if (!mDataList.isEmpty()) {
            // 使pos属于[0, size)
            pos = (pos - Integer.MAX_VALUE / 2 % mDataList.size() + mDataList.size()) % mDataList.size();
        }
        else {
            // With no data every position maps to 0.
            pos = 0;
        }
        return pos;
    }

    /**
     * 获取数据列表
     *
     * @return 数据列表
     */
    public List<T> getDataList() {
        return mDataList;
    }

    /**
     * 设置数据列表
     *
     * @param dataList 数据列表
     */
    public void setDataList(List<T> dataList) {
        // Stores the given list itself and does not call notifyDataSetChanged.
        this.mDataList = dataList;
    }

    /**
     * 清除数据列表
     */
    public void clear() {
        // Empties the current list in place, which is the caller's list if it came through
        // setDataList.
        mDataList.clear();
    }

    @Override
    public int getCount() {
        // A huge count lets the widget scroll almost without end, and 0 keeps an empty list from
        // drawing anything.
        return mDataList.isEmpty() ? 0 : Integer.MAX_VALUE;
    }

    @Override
    public Object getItem(int position) {
        int pos = mapToSource(position);
        return mDataList.get(pos).getItemName();
    }

    @Override
    public long getItemId(int position) {
        // Uses the raw adapter position, so repeated copies of the same item get different IDs.
        return position;
    }

    public void setSelectItem(int selectItem) {
        // Refreshes only on a real change; the value is compared with raw adapter positions, so
        // only one copy of a repeated item is highlighted.
        if (this.selectItem != selectItem) {
            this.selectItem = selectItem;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int pos = mapToSource(position);
        ViewHolder holder;
        // A new view is inflated once and its holder is kept in the tag, so recycled views skip
        // the lookups.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = mInflater.inflate(R.layout.coverflow_app_item1, null);
            holder.cover = (MyNetworkImageView)convertView.findViewById(R.id.icon2);
            holder.cover.setDefaultImageResId(R.drawable.cover);
            holder.cover.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.name = (ShadowTextView)convertView.findViewById(R.id.item_title);

            convertView.setLayoutParams(new XiamiCoverFlow.LayoutParams(190, 190));
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        if (position == this.selectItem) {
            convertView.setBackgroundResource(R.drawable.tui_bg_focus);
        }
        else {
            // Clears the background so a recycled view that was once selected loses its highlight.
            convertView.setBackgroundDrawable(null);
        }

        holder.cover.setImageUrl(mDataList.get(pos).getCover(), mImageLoader);
        holder.name.setText(mDataList.get(pos).getItemName());
        return convertView;
    }

    private final class ViewHolder {
        public MyNetworkImageView cover;
        public ShadowTextView name;
    }
}
