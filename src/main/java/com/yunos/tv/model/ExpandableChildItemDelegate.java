/*
 * Declares callbacks for child items: creating a view, binding a ContentValues record to it,
 * matching a view under a focus flag, and handling a click.
 */
package com.yunos.tv.model;

import android.content.ContentValues;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public interface ExpandableChildItemDelegate {

    //创建一个视图
    View createView(ViewGroup parent, LayoutInflater inflater, boolean hasFocus);

    //把数据绑定到视图上
    void bindView(View view, ContentValues data, boolean selected);

    //这个项，是否是匹配了给定的数据。
    //一般来说，视图上记录了数据的id，比如mapId值等。这样，在选中了组之后，在确定是否需要滚动到子对象的时候，就需要用他来进行匹配了。
    boolean match(View view, boolean hasFocus);

    boolean onChildClick(ContentValues data);
}
