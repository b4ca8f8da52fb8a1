/*
 * Holds one artist row for the ORM database and answers the IImagable methods from its artistId,
 * artistName and cover.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

/**
 * An artist; stored with a type per section.
 */
public class Artist implements IImagable {
	/**
	 * Generated row key; artistId is not unique here, so the same artist may appear once for each
	 * type.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int dbid;

	@DatabaseField
	int type;

	@DatabaseField
	int artistId;

	@DatabaseField
	String artistName;

	@DatabaseField
	String cover;

	public int getArtistId() {
		return artistId;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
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
		// For example, artistId 7 gives "artist_7" in every row that has that id.
		return "artist_" + artistId;
	}

	@Override
	public String getItemName() {
		return artistName;
	}
}
