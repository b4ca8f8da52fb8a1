/*
 * Holds the package's log tag and the default name of the item-type column.
 */
package com.yunos.tv.model;

/**
 * core lib常量定义
 *
 */
public final class Constants {
	static final String TAG = "corelib-mvc";  
	
	/** ListModel的每一项，都有一个type，此type即可以用color来表示，也可以用字符串（包括数字）来表示。
	 * 此常量定义了默认的Type column的名字。*/
	public static final String KEY_TYPE = "ItemType";
}
