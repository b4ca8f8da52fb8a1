/*
 * Stores cached songs as ORMLite table rows, each tagged with a source type and a source object
 * id, so the songs of one album, collection or search can be saved and read back as a group.
 * fromSongs turns Song objects into unsaved rows for one source, and toSongs turns stored rows
 * back into Song objects. Neither method touches the database.
 */
package com.yunos.xiami.data;

import com.j256.ormlite.field.DatabaseField;

import java.util.ArrayList;
import java.util.List;

public class CacheSong {  
	// 缓存来源类型：1. 专辑, 2. 收藏集, 3. 搜索
	public static final int TYPE_ALBUM = 1;
	public static final int TYPE_COLLECT = 2;
	public static final int TYPE_SEARCH = 3;
	
	/**
	 * These equal the column names ORMLite takes from the objId and type fields, which set no
	 * explicit columnName, so queries can filter on them by name.
	 */
	public static final String COL_OBJID = "objId";
	public static final String COL_TYPE = "type";
	
	/**
	 * ORMLite assigns this key on insert, so rows built by fromSongs keep 0 here until they are
	 * saved.
	 */
	@DatabaseField(columnName = "_id", generatedId = true)
	int dbid;
	
	@DatabaseField(canBeNull = false)
	int type;
	
	@DatabaseField(canBeNull = false)
	int objId;
	
	@DatabaseField(canBeNull = false)
	int songId;
	
	@DatabaseField(canBeNull = false)
	String songName;
	
	@DatabaseField
	String artistName;
	
	/* file or lrc_file can be null */
	@DatabaseField
	String file;
	
	@DatabaseField
	String lrcFile;
	
	@DatabaseField
	String cover;
	
	@DatabaseField
	int albumId;
	
	/**
	 * Builds one row per song in list order, all with the given type and objId, and an empty list
	 * gives an empty list. Cover and albumId are not copied here, so these rows keep null and 0
	 * for them unless the setters fill them.
	 */
	public static List<CacheSong> fromSongs(List<Song> songs, int type, int objId) {
		List<CacheSong> cachesongs = new ArrayList<CacheSong>();
		for (Song song : songs) {
			CacheSong cachesong = new CacheSong();
			cachesong.objId = objId;
			cachesong.type = type;
			cachesong.songId = song.getSongId();
			cachesong.songName = song.getSongName();
			cachesong.artistName = song.getArtistName();
			cachesong.file = song.getFile();
			cachesong.lrcFile = song.getLrcFile();
			cachesongs.add(cachesong);
		}
		return cachesongs;
	}
	
	/**
	 * Copies the song fields back, including cover and albumId. The type, objId and dbid values
	 * are not carried over.
	 */
	public static List<Song> toSongs(List<CacheSong> cachesongs) {
		List<Song> songs = new ArrayList<Song>();
		for (CacheSong cachesong : cachesongs) {
			Song song = new Song();
			song.songId = cachesong.songId;
			song.songName = cachesong.songName;
			song.albumId = cachesong.albumId;
			song.artistName = cachesong.artistName;
			song.cover = cachesong.cover;
			song.file = cachesong.file;
			song.lrcFile = cachesong.lrcFile;
			songs.add(song);
		}
		return songs;
	}

	public int getDbid() {
		return dbid;
	}

	public void setDbid(int dbid) {
		this.dbid = dbid;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getObjId() {
		return objId;
	}

	public void setObjId(int objId) {
		this.objId = objId;
	}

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

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public int getAlbumId() {
		return albumId;
	}

	public void setAlbumId(int albumId) {
		this.albumId = albumId;
	}
}
