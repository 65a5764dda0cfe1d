/*
 * Runs as an AsyncTask. doInBackground writes the PNG on a worker thread and returns the file or
 * null. onPostExecute then runs on the UI thread, has the media scanner index a saved file, and
 * passes the result to the listener. The bitmap is only read, never recycled here.
 */
package com.selverel.libs.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a bitmap as a PNG into the public Pictures/SelveRel folder off the UI thread, adds it to the
 * media store, and reports the file (null on failure) to the listener on the UI thread.
 */
public class SaveImageTask extends AsyncTask<Void, Void, File> {
    public interface OnSaveCompleteListener {
        void onSaveComplete(File file);
    }

    private final Context context;
    private final Bitmap bitmap;
    private final String fileNamePrefix;
    private final OnSaveCompleteListener listener;

    public SaveImageTask(Context context, Bitmap bitmap, String fileNamePrefix, OnSaveCompleteListener listener) {
        // The application context keeps the task from holding on to an activity that may finish
        // before the save ends.
        this.context = context.getApplicationContext();
        this.bitmap = bitmap;
        this.fileNamePrefix = fileNamePrefix;
        this.listener = listener;
    }

    @Override
    protected File doInBackground(Void... params) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "SelveRel");
        // The result of mkdirs is not checked; if the folder is missing, opening the stream throws
        // and the method returns null.
        dir.mkdirs();
        // The name is the prefix followed by the current time in milliseconds and ".png".
        File file = new File(dir, fileNamePrefix + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A false from compress falls through to the delete below, the same as an exception.
            if (bitmap.compress(Bitmap.CompressFormat.PNG, 100, out))
                return file;
        } catch (IOException e) {
            Log.w("SaveImageTask", "cannot save " + file, e);
        }
        // Runs after try-with-resources has closed the stream, and removes a partly written or
        // empty file.
        file.delete();
        return null;
    }

    @Override
    protected void onPostExecute(File file) {
        // Scanning only a file that was saved makes it show up in galleries; no completion
        // callback is used.
        if (file != null)
            MediaScannerConnection.scanFile(context, new String[] { file.getPath() }, new String[] { "image/png" }, null);
        // Called on failure too, with null, so the listener must check for null.
        listener.onSaveComplete(file);
    }
}
