/*
 * A callback with a single method that receives the loaded image's ImageSource.
 */
package fm.xiami.asynctasks;

import fm.xiami.file.ImageSource;

/**
 * Told of each image that MultiImageTask has in the cache.
 */
public interface OnImageLoadListener {
    void onLoad(ImageSource source);
}
