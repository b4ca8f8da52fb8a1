/*
 * Holds one collect row for the ORM database and answers the IImagable methods from its collectId,
 * title and cover.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A collect (a song list made by a user); stored with a type per section.
 */
public class Collect implements Serializable, IImagable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated row key, distinct from collectId, which can repeat across types.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int dbid;

	@DatabaseField
	int type;

	@DatabaseField
	int collectId;

	@DatabaseField
	String title;

	@DatabaseField
	String cover;

	public int getCollectId() {
		return collectId;
	}

	public void setCollectId(int collectId) {
		this.collectId = collectId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public String getCover() {
		return cover;
	}

	@Override
	public String getSnapCover() {
		return cover;
	}

	@Override
	public String getCoverFileName() {
		// For example, collectId 15 gives "collect_15".
		return "collect_" + collectId;
	}

	@Override
	public String getItemName() {
		// The title serves as the display name.
		return title;
	}
}
