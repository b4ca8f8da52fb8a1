/*
 * Builds and reads the ContentValues items that make up a play list, keyed by
 * Constants.PlayListContent.
 */
package com.yunos.player.client;

import android.content.ContentValues;
import android.net.Uri;

import java.util.List;

public class Util {
	// 构建播放队列中的一项
	public static ContentValues build(Uri uri, String title, Uri icon, Uri timedText) {
		// uri must be non-null. Optional fields are left out rather than stored as null, so
		// reading them back gives null.
		ContentValues cv = new ContentValues();
		cv.put(Constants.PlayListContent.URI, uri.toString());
		if (title != null) {
			cv.put(Constants.PlayListContent.TITLE, title);
		}
		if (icon != null) {
			cv.put(Constants.PlayListContent.ICON, icon.toString());
		}
		if (timedText != null) {
			cv.put(Constants.PlayListContent.TIMED_TEXT, timedText.toString());
		}
		return cv;
	}
	
	// 得到列表中每一项指定key的值
	public static String[] get(List<ContentValues> list, String key) {
		// The result keeps list order, and items without the key give null entries.
		String[] sequence = new String[list.size()];
		int i = 0;
		for (ContentValues cv : list) {
			sequence[i++] = cv.getAsString(key);
		}
		return sequence;
	}
}
