/*
 * Declares callbacks for group items: creating a view under a selection flag, binding a
 * ContentValues record to it, matching a view against the selected state, and a click handler that
 * takes the group's data and returns a boolean.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ExpandableGroupItemDelegate {

    //创建一个视图
    View createView(ViewGroup parent, LayoutInflater inflater, boolean isSelect);

    //把数据绑定到视图上
    void bindView(View view, ContentValues data, boolean selected);

    //这个项，是否是匹配了给定的数据。
    //一般来说，视图上记录了数据的id，比如mapId值等。这样，在选中了组之后，在确定是否需要滚动到子对象的时候，就需要用他来进行匹配了。
    boolean match(View view, boolean selected);

    /**
     * 只有这个对象的名字刚好是点击事件的名字的时候，调用这个接口。
     * 比如我们框架支持的是onSubItemClicked，那么只有播放名字为sub-item的这个对象的时候，才去调用这个接口。
     * @param data
     */
    boolean onGroupClick(ContentValues data);
}
