/*
 * Serializable song model read from JSON, holding IDs and names for the song, album and artist,
 * media URLs, lyrics and a recommendation reason. The Gson keys listen_file, lyric and song_name
 * fill fileUrl, lrcFile and name. As an Image it uses the cover (logo) as its image URL and names
 * its image by album ID, so all songs of one album share an image name.
 */
package fm.xiami.api;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Song implements Serializable, Image {

	/**
	 * Values meant for songType; setSongType accepts any int without checking against them.
	 */
	public static final int TYPE_ORDINARY = 1;
	public static final int TYPE_FAV = 2;
	public static final int TYPE_TRASH = 3;
	public static final int TYPE_CANCEL_TRASH = 4;

	private static final long serialVersionUID = 8784827413427061848L;

	public int arg1;

	private long songId;
	private long albumId;
	private String albumName;
	private long artistId;
	private String artistName;
	@SerializedName("listen_file")
	private String fileUrl = null;
	private String logo;
	@SerializedName("lyric")
	private String lrcFile;
	private String lyricText;
	@SerializedName("song_name")
	private String name;
	private String reason;
	private String singers;
	private String artistLogo;
	private int songType;

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getSongType() {
		return songType;
	}

	public void setSongType(int songType) {
		this.songType = songType;
	}

	/**
	 * Copies another song's fields into this one in place; lyricText and artistLogo are not
	 * copied, so they keep this object's values.
	 */
	public void set(Song song) {
		albumId = song.albumId;
		albumName = song.albumName;
		arg1 = song.arg1;
		artistId = song.artistId;
		artistName = song.artistName;
		fileUrl = song.fileUrl;
		logo = song.logo;
		lrcFile = song.lrcFile;
		name = song.name;
		reason = song.reason;
		singers = song.singers;
		songId = song.songId;
		songType = song.songType;
	}

	public long getSongId() {
		return songId;
	}

	public String getSongIdString() {
		return String.valueOf(songId);
	}

	public void setSongId(long songId) {
		this.songId = songId;
	}

	public long getAlbumId() {
		return albumId;
	}

	public void setAlbumId(long albumId) {
		this.albumId = albumId;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public long getArtistId() {
		return artistId;
	}

	public void setArtistId(long artistId) {
		this.artistId = artistId;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getArtistLogo() {
		return artistLogo;
	}

	public void setArtistLogo(String artistLogo) {
		this.artistLogo = artistLogo;
	}

	public String getCover() {
		return logo;
	}

	public void setCover(String cover) {
		this.logo = cover;
	}

	/**
	 * Returns the listen URL with spaces encoded as %20.
	 */
	@Deprecated
	public String getFileUrl() {
		return fileUrl == null ? null : fileUrl.replace(" ", "%20");
	}

	@Deprecated
	public void setFileUrl(String fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getLrcFile() {
		return lrcFile;
	}

	public void setLrcFile(String lrcFile) {
		this.lrcFile = lrcFile;
	}

	public String getLyricText() {
		return lyricText;
	}

	public void setLyricText(String lyricText) {
		this.lyricText = lyricText;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSingers() {
		return singers;
	}

	public void setSingers(String singers) {
		this.singers = singers;
	}

	@Override
	public String toString() {
		// Returns the song name, which is null until it is set or read from JSON.
		return name;
	}

	@Override
	public String getImageUrl() {
		return logo;
	}

	@Override
	public String getImageName() {
		// For example, albumId 42 gives "Album_42", and every song whose albumId is still 0 gets
		// "Album_0".
		return "Album_" + albumId;
	}

	/**
	 * Built the same way from the artist ID, for example "Artist_7".
	 */
	public String getArtistImageName() {
		return "Artist_" + artistId;
	}
}
