/*
 * Loads a list of images in the background and reports each one as soon as it is on disk. For
 * every source it checks the ImageLoader's file in the app image directory and publishes the
 * source at once when the file exists. Otherwise, only if downloads are allowed, it fetches the
 * URL for the chosen size and saves it. onProgressUpdate forwards each ready source to the
 * listener on the UI thread. Cancellation stops the loop and drops the listener.
 */
package fm.xiami.asynctasks;

import android.content.Context;
import android.os.AsyncTask;

import fm.xiami.exception.ExteralStorageException;
import fm.xiami.file.ImageLoader;
import fm.xiami.file.ImageSource;
import fm.xiami.util.FileUtil;
import fm.xiami.util.HttpUtil;
import fm.xiami.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

public class MultiImageTask<T extends ImageSource> extends
        AsyncTask<Void, ImageSource, Void> {

    List<T> mSources;

    ImageLoader mLoader;

    OnImageLoadListener mListener;

    /**
     * Set by onCancelled; checked together with isCancelled before each item.
     */
    boolean canceled = false;

    boolean isAllowDownload = false; // allow network request

    /**
     * Passed to ImageSource.getUrl to pick which size to download.
     */
    int sizeNum = 0; // size number of the img


    private long taskId;

    /**
     * Storage problems surface here as ExteralStorageException rather than during the background
     * run.
     */
    public MultiImageTask(long taskId,boolean isAllowDownload, Context context,
            OnImageLoadListener listener) throws ExteralStorageException {
        mLoader = new ImageLoader(FileUtil.getImageDir(context)
                .getAbsolutePath());
        mListener = listener;
        this.isAllowDownload = isAllowDownload;
        this.taskId = taskId;
    }

    /**
     * Call before execute; without it mSources stays null and doInBackground does nothing.
     */
    public void setImageList(List<T> sources, int sizeNum) {
        this.sizeNum = sizeNum;
        mSources = sources;
    }
    
    public long getTaskId() {
        return taskId;
    }

    @Override
    protected Void doInBackground(Void... params) {
        if (mSources != null) {
            int len = mSources.size();
            // Both cancel checks run before each item, so cancellation takes effect at the next
            // item rather than in the middle of a download.
            for (int i = 0; i < len && !canceled && !isCancelled(); i++) {
                ImageSource source = mSources.get(i);
                File file = mLoader.getImageFile(source);
                // Cached files are reported even when downloads are not allowed.
                if (file.exists()) {
                    // found cached img
                    publishProgress(source);
                } else if (isAllowDownload) {
                    // request
                    String imageurl = source.getUrl(sizeNum);
                    try {
                        // The stream is closed in finally even if saving fails. Errors are only
                        // printed, and the loop moves on to the next source.
                        InputStream in = HttpUtil.doGetStream(new URL(imageurl));
                        try {
                            mLoader.saveImgFile(in, source);
                        } finally {
                            in.close();
                        }
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Checking the file again means a failed save that left no file is not
                    // reported.
                    if (mLoader.getImageFile(source).exists()) {
                        publishProgress(source);
                    }

                }
            }
        }
        return null;

    }

    /**
     * @see AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected void onProgressUpdate(ImageSource... values) {
        // publishProgress is called with one source each time; an empty call would reach the
        // listener as null.
        ImageSource source = values.length > 0 ? values[0] : null;
        if (mListener != null) {
            mListener.onLoad(source);
        }

    }

    @Override
    protected void onCancelled() {
        // Clearing the listener keeps any progress update still queued from reaching it.
        canceled = true;
        mListener = null;
        Log.d("mMultiTask: cancelled");
        super.onCancelled();
    }

}
