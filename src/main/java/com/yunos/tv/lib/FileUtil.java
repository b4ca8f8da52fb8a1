/*
 * Appends "/" to a path unless it already ends with one; a null path throws.
 */
package com.yunos.tv.lib;

public class FileUtil {

	/**
	 * The path with one trailing separator.
	 */
	public static String mendPath(String path) {
		if (path.endsWith("/")) {
			return path;
		}
		return path + "/";
	}
}
