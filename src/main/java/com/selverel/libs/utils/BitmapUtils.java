/*
 * Decodes an image through PhoneCameraHelper.decodeFileForIP under a pixel budget. It then
 * converts the result to the requested config and mutability, and saves bitmaps through
 * SaveImageTask. The overloads add defaults: ARGB_8888, immutable, no budget.
 */
package com.selverel.libs.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import com.selverel.libs.PhoneCameraHelper;
import com.selverel.libs.tasks.SaveImageTask;
import com.selverel.utils.DeviceInfo;

import java.io.IOException;

/**
 * Easy image decoding ("asset://" URIs, file:// URIs, plain paths, content:// URIs) under a pixel
 * budget, and saving to the pictures folder.
 */
public class BitmapUtils {
    public static Bitmap easyDecode(String uri) {
        return easyDecode(uri, Bitmap.Config.ARGB_8888);
    }

    public static Bitmap easyDecode(String uri, Bitmap.Config config) {
        return easyDecode(uri, config, false, 0);
    }

    /**
     * Decodes the image with the given config, or returns null when it cannot be read.
     * @param size the pixel budget is size*size; a negative size means the screen width divided by
     *             -size (-4: a quarter of the screen), and 0 means no budget
     */
    public static Bitmap easyDecode(String uri, Bitmap.Config config, boolean mutable, int size) {
        // Example: screen width 1080 and size -4 give size 270, so a budget of 72900 pixels.
        if (size < 0)
            size = DeviceInfo.getScreenWidth() / -size;
        Bitmap bitmap;
        try {
            // A size of 0 passes Integer.MAX_VALUE as the budget; a read failure is logged and
            // gives null.
            bitmap = PhoneCameraHelper.decodeFileForIP(uri, size == 0 ? Integer.MAX_VALUE : getPixelCountForSize(size));
        } catch (IOException e) {
            Log.w("BitmapUtils", "cannot decode " + uri, e);
            return null;
        }
        // Copies only when the config differs or a mutable bitmap is needed but this one is
        // immutable; an already mutable bitmap is kept even when mutable is false.
        if (bitmap != null && (bitmap.getConfig() != config || mutable && !bitmap.isMutable())) {
            Bitmap copy = bitmap.copy(config, mutable);
            // The decoded original is recycled once copied, so only one full bitmap stays in
            // memory.
            bitmap.recycle();
            bitmap = copy;
        }
        return bitmap;
    }

    /** The pixel budget of a size x size image. */
    public static int getPixelCountForSize(int size) {
        // Sizes above 46340 overflow int.
        return size * size;
    }

    /** The pixel budget of a photo to work on. */
    public static int getDefaultPixelCount() {
        // 1024 * 1024 = 1048576 pixels.
        return getPixelCountForSize(1024);
    }

    /** Saves the bitmap as a PNG in the pictures folder off the UI thread; the listener gets the file. */
    public static void saveToPictures(Activity activity, Bitmap bitmap, String fileNamePrefix,
                                      SaveImageTask.OnSaveCompleteListener listener) {
        // AsyncTask.execute must be called on the UI thread.
        new SaveImageTask(activity, bitmap, fileNamePrefix, listener).execute();
    }
}
