/*
 * ImageLoader uses the lowercase name as a folder name, for example "artist".
 */
package fm.xiami.api;

/**
 * Kinds of downloaded images; each kind has its own folder in the image cache.
 */
public enum ImageType {
    AVATAR, ARTIST, SPLASH
}
