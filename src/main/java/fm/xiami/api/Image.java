/*
 * Implementers supply both values; nothing here downloads or stores them.
 */
package fm.xiami.api;

/**
 * Something with a picture: its URL and the name it is cached under.
 */
public interface Image {
    String getImageUrl();

    String getImageName();
}
