/*
 * Holds one album row for the ORM database and exposes its cover URL, cover file name and display
 * name through the IImagable methods.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * An album; stored with a type per section (5 for an artist's albums).
 */
public class Album implements Serializable, IImagable {
	private static final long serialVersionUID = 1L;

	/**
	 * Row key generated by the database, separate from albumId; nothing here makes albumId unique,
	 * so one album can fill a row for each type.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int dbid;

	@DatabaseField
	int type;

	@DatabaseField
	int albumId;

	@DatabaseField
	String albumName;

	@DatabaseField
	int artistId;

	@DatabaseField
	String artistName;

	@DatabaseField
	String cover;

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public void setArtistId(int artistId) {
		this.artistId = artistId;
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
		// Depends on albumId alone: albumId 42 gives "album_42" whatever the row's type.
		return "album_" + albumId;
	}

	@Override
	public String getItemName() {
		return albumName;
	}
}
