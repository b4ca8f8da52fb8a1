/*
 * Tells a list load apart as a refresh or as loading more.
 */
package com.yunos.cloudzone.entity;

public enum LoadDataType {
    refresh, 
    loadmore;
}
