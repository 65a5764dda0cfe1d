/*
 * Runs a camera capture and loads images for processing. takePhoto starts the camera app with a
 * file the helper owns as the output. onActivityResult and getBitmap then recognise this helper's
 * request code and decode that file, falling back to the thumbnail in the result. decodeFileForIP
 * decodes any supported URI twice: once for its size, and once with a power-of-two subsample that
 * keeps it within a pixel limit.
 */
package com.selverel.libs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;

import com.selverel.libs.utils.BitmapUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Takes a photo with the camera app into a file of its own, recognises and decodes the result, and
 * decodes and rotates images.
 */
public class PhoneCameraHelper {
    private static final String TAG = PhoneCameraHelper.class.getSimpleName();
    /**
     * Taken once, when the class loads, so it does not clash with other users of RequestCodes.
     */
    static final int REQUEST_CAPTURE = RequestCodes.nextCode(PhoneCameraHelper.class);

    /** Where the camera app writes the photo. */
    private final File photoFile;

    public PhoneCameraHelper(Activity caller) {
        this((Context) caller);
    }

    public PhoneCameraHelper(View caller) {
        this(caller.getContext());
    }

    /**
     * Uses the external cache when there is one, otherwise the internal cache; the file name is
     * fixed, so each capture overwrites the last one.
     */
    private PhoneCameraHelper(Context context) {
        File dir = context.getExternalCacheDir();
        photoFile = new File(dir != null ? dir : context.getCacheDir(), "camera_photo.jpg");
    }

    public void takePhoto(Activity activity) {
        // Removing the old photo first means a non-empty file later can only come from this
        // capture.
        photoFile.delete();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
        activity.startActivityForResult(intent, REQUEST_CAPTURE);
    }

    /** True when the result answers this helper's takePhoto. */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Only the request code is checked; the result code is left to getBitmap.
        return requestCode == REQUEST_CAPTURE;
    }

    /**
     * The photo of a successful takePhoto result: the output file, or the "data" thumbnail when the
     * camera app left the file empty. Null for a result that is not its own, or cancelled.
     */
    public Bitmap getBitmap(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CAPTURE || resultCode != Activity.RESULT_OK)
            return null;
        // An empty or missing file means the camera app did not write to EXTRA_OUTPUT.
        if (photoFile.length() > 0) {
            try {
                return decodeFileForIP(photoFile.getPath());
            } catch (IOException e) {
                Log.w(TAG, "cannot read " + photoFile, e);
                return null;
            }
        }
        // The thumbnail is small, so it serves only as a fallback.
        return data == null ? null : (Bitmap) data.getParcelableExtra("data");
    }

    public static Bitmap decodeFileForIP(String uri) throws IOException {
        return decodeFileForIP(uri, BitmapUtils.getDefaultPixelCount());
    }

    /**
     * Decodes an "asset://", file:// or content:// URI or a plain path, subsampled by powers of two
     * until it has at most maxPixels pixels. Null when the data is not an image.
     */
    public static Bitmap decodeFileForIP(String uri, int maxPixels) throws IOException {
        // A reopenable source is needed because the bounds pass uses up its stream and the real
        // decode opens it again.
        com.selverel.utils.BitmapUtils.ReopenableStream source = com.selverel.utils.BitmapUtils.createReopenable(uri);
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(source, opts);
        // Bounds of 0 or less mean BitmapFactory did not recognise an image.
        if (opts.outWidth <= 0 || opts.outHeight <= 0)
            return null;
        int sample = 1;
        // Rounds up and works in long to avoid overflow; 4000x3000 within 1,000,000 pixels tries
        // sample 1 (12M), then 2 (3M), and takes 4 (750,000).
        while ((long) ((opts.outWidth + sample - 1) / sample) * ((opts.outHeight + sample - 1) / sample) > maxPixels)
            sample *= 2;
        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        return decode(source, opts);
    }

    private static Bitmap decode(com.selverel.utils.BitmapUtils.ReopenableStream source, BitmapFactory.Options opts)
            throws IOException {
        InputStream in = source.open();
        try {
            return BitmapFactory.decodeStream(in, null, opts);
        } finally {
            // Closed even when decoding throws.
            in.close();
        }
    }

    /** A copy of the bitmap rotated clockwise by degrees. */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // filter true smooths the result for angles that are not multiples of 90.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
