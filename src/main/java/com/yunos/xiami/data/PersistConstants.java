/*
 * Stores one named string value with a type in the database, and is read back through getValue.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * A named value kept in the database, such as a section's last update time (type 1).
 */
public class PersistConstants {
	@DatabaseField(columnName = "_id", generatedId = true)
	int id;

	@DatabaseField
	int type;

	@DatabaseField
	String name;

	/**
	 * Kept as text whatever it holds, so a time or a number has to be converted by whoever reads
	 * it.
	 */
	@DatabaseField
	String value;

	public void setType(int type) {
		this.type = type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
