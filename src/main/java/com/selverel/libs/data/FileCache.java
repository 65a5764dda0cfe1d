/*
 * Gives files inside a named folder of the app's cache. The folder is created in the constructor,
 * and getCacheFile only builds paths inside it.
 */
package com.selverel.libs.data;

import android.content.Context;

import com.selverel.utils.AppKeys;

import java.io.File;

/**
 * A named folder in the app's cache; the external cache is preferred so other apps can read the
 * files that are shared from it.
 */
public class FileCache {
    private final File dir;

    public FileCache(String dirName) {
        Context context = AppKeys.getContext();
        File base = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable, and the internal
        // cache is used then.
        dir = new File(base != null ? base : context.getCacheDir(), dirName);
        // The result is not checked, so the folder may still be missing if it cannot be made.
        dir.mkdirs();
    }

    public File getCacheFile(String fileName) {
        // Only builds the path; it does not create the file.
        return new File(dir, fileName);
    }
}
