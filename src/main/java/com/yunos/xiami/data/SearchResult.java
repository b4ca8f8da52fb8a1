/*
 * Records one keyword with its date, and the generated key links it to its song rows.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * One searched keyword; its songs are CacheSong rows of type TYPE_SEARCH with objId = searchId.
 */
public class SearchResult {
	/**
	 * Generated key, so it stays 0 until the row has been inserted.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int searchId;

	@DatabaseField
	String keyword;

	@DatabaseField
	String date;

	public int getSearchId() {
		return searchId;
	}

	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
