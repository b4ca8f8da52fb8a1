/*
 * Describes an image for the cache: getType and getGroupId choose its folder, getId names its
 * file, and getUrl gives the download address for a size.
 */
package fm.xiami.file;

import fm.xiami.api.ImageType;

/**
 * An image that can be downloaded into the image cache.
 */
public interface ImageSource {
    ImageType getType();

    /**
     * The URL of the image at the given size number.
     */
    String getUrl(int sizeNum);

    /** The file name in the cache. */
    String getId();

    /** Images of one group (e.g. one artist) share a folder. */
    long getGroupId();
}
