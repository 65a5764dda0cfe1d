/*
 * The two halves of a gallery pick: startGalleryIntent sends the chooser, and the activity's
 * onActivityResult passes its arguments to start on an instance built with that activity. start
 * needs the activity for its cache directory and content resolver. It reports back only through
 * the listener, and only when it has a path.
 */
package com.selverel.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.selverel.libs.RequestCodes;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

/** Picks a photo from the gallery and turns the result into a local file path. */
public class GalleryUtils {
    static final int REQUEST_GALLERY = RequestCodes.nextCode(GalleryUtils.class);
    /** The cache file that picked content that is not a plain file is copied into. */
    static final String CACHE_FILE_NAME = "gallery_image";

    final Activity activity;

    public interface OnFileObtainedListener {
        /** Called only with a path; a cancelled pick or one that cannot be read calls nothing. */
        void OnFileObtained(String fileName);
    }

    /** caller is whoever gets the result (the activity itself or one of its views). */
    public GalleryUtils(Activity activity, Object caller) {
        this.activity = activity;
    }

    /** Sends the ACTION_GET_CONTENT image chooser; the result comes back to the activity. */
    public static void startGalleryIntent(Activity activity, Object caller) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        activity.startActivityForResult(Intent.createChooser(intent, "Select picture from album"), REQUEST_GALLERY);
    }

    /**
     * Hands the picked image's file path to the listener: a file:// URI or plain path as it is,
     * other content (content://) copied into the app's cache dir first; nothing when there is no
     * path. Takes any request code,
     * since callers may send their own gallery intent.
     */
    public void start(int requestCode, int resultCode, Intent data, OnFileObtainedListener l) {
        // A cancelled result, missing data and data without a URI all leave uri null and end with
        // no callback.
        Uri uri = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
        String path = null;
        if (uri != null && (uri.getScheme() == null || "file".equals(uri.getScheme()))) {
            path = uri.getPath();
        } else if (uri != null) {
            // Every copied pick reuses the same cache file, so a later pick overwrites the earlier
            // image.
            File file = new File(activity.getCacheDir(), CACHE_FILE_NAME);
            try {
                FileUtils.copyInputStreamToFile(activity.getContentResolver().openInputStream(uri), file);
                path = file.getPath();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (path != null) l.OnFileObtained(path);
    }
}
