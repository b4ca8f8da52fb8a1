/*
 * Holds the constant tags used for database, list and resource log messages.
 */
package com.yunos.tv.lib;

/**
 * Log tags of the TV libraries.
 */
public final class LogConst {
	public static final String TAG_DATABASE = "tv_database";
	public static final String TAG_LIST = "tv_list";
	public static final String TAG_RESOURCE = "tv_resource";

	private LogConst() {
	}
}
