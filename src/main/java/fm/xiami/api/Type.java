package fm.xiami.api;

/**
 * Kinds of content item, named in lowercase.
 */
public enum Type {

	song, artist, album, collect, radio
}
