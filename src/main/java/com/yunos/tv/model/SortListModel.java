/*
 * Adds sorting by a numeric column and deletion by position to ListModel.
 */
package com.yunos.tv.model;

public abstract class SortListModel extends ListModel {
    /**
     * @param role  metatype必须为Long
     */
    public abstract void sort(String role);
    
    /**
     * 删除指定位置(index)的数据
     * @param index
     * @param pure false表示删除后立即刷新
     * @see ListModel
     */
    public abstract void delete(int index, boolean pure);
}
