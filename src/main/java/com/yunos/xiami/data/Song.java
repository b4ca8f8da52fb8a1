/*
 * Carries one song between the database, the list code and the fm.xiami player. The annotated
 * fields are stored columns. albumName and local live only in memory. toApiSong copies the stored
 * fields into the library's Song type.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * A song of a list, also stored as a row whose type tells the section it was cached for (5 for
 * favourites). Only int and String fields are columns, as DataManager.fromCursor reads them so.
 */
public class Song implements Serializable, IImagable {
	private static final long serialVersionUID = 1L;

	/**
	 * Generated row key; songId is not unique, so one song can have a row for each type.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int dbid;

	@DatabaseField
	int type;

	@DatabaseField
	int songId;

	@DatabaseField
	String songName;

	@DatabaseField
	int albumId;

	@DatabaseField
	String artistName;

	@DatabaseField
	String cover;

	@DatabaseField
	String file;

	@DatabaseField
	String lrcFile;

	/**
	 * Not a column, so a Song read back from the database has it null.
	 */
	String albumName;

	/**
	 * Not a column, so a Song read back from the database has it false.
	 */
	boolean local;

	public int getSongId() {
		return songId;
	}

	public void setSongId(int songId) {
		this.songId = songId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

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

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}

	public String getLrcFile() {
		return lrcFile;
	}

	public void setLrcFile(String lrcFile) {
		this.lrcFile = lrcFile;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	/** The same song as the fm.xiami library's player and lyric view take it. */
	@SuppressWarnings("deprecation")
	public fm.xiami.api.Song toApiSong() {
		// Builds a new object on every call, so changes to the result don't reach this Song.
		fm.xiami.api.Song song = new fm.xiami.api.Song();
		song.setSongId(songId);
		song.setName(songName);
		// artistName fills both the singers and the artist name, because no separate singer field
		// is kept.
		song.setSingers(artistName);
		song.setArtistName(artistName);
		// Only the album id goes over; albumName, type and local are not copied.
		song.setAlbumId(albumId);
		song.setCover(cover);
		song.setFileUrl(file);
		song.setLrcFile(lrcFile);
		return song;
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
		// For example, songId 1001 gives "song_1001".
		return "song_" + songId;
	}

	@Override
	public String getItemName() {
		return songName;
	}
}
