/*
 * Builds the resource manager's cache path inside the app's private files directory, and checks a
 * directory, creating it if needed, so callers learn whether it can be read and written. Both
 * helpers are static and share no state.
 */
package com.yunos.tv.resource;

import android.content.Context;
import android.util.Log;

import com.yunos.tv.lib.FileUtil;
import com.yunos.tv.lib.LogConst;

import java.io.File;

/**
 * Util class for fetch file path.
 */
public class AppFileUtil extends FileUtil {

    public static String getResourceMgrCachePath(Context context) {
        String diskCacheDir;
        // Taking the files directory from the application context gives the same path whichever
        // Context is passed in.
        diskCacheDir = mendPath(context.getApplicationContext()
                .getFilesDir().getAbsolutePath())
                + "cache/";
        return diskCacheDir;
    }

    /**
     * Returns false on a null argument, a non-directory file, failed creation, or missing read or
     * write permission, and true only when every check passes.
     */
    public static boolean ensureDirectoryExistsAndIsReadWritable(
            final File blockDir) {
        if (blockDir == null) {
            return false;
        }
        if (blockDir.exists()) {
            if (!blockDir.isDirectory()) {
                Log.w(LogConst.TAG_RESOURCE, blockDir
                        + " exists but is not a directory.");
                return false;
            }
        } else {
            // mkdirs also creates any missing parent directories.
            if (!blockDir.mkdirs()) {
                Log.w(LogConst.TAG_RESOURCE, "Failed to create directory "
                        + blockDir);
                return false;
            } else {
                Log.i(LogConst.TAG_RESOURCE, "Created directory " + blockDir);
            }
        }
        // The permission checks run for both existing and newly created directories.
        if (!blockDir.canRead()) {
            Log.w(LogConst.TAG_RESOURCE, "No read permission for directory "
                    + blockDir);
            return false;
        }
        if (!blockDir.canWrite()) {
            Log.w(LogConst.TAG_RESOURCE, "No write permission for directory "
                    + blockDir);
            return false;
        }

        return true;
    }

}
