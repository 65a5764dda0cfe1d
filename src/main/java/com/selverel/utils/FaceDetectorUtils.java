/*
 * Copies the bitmap into a form FaceDetector accepts, asks for at most one face, and turns that
 * face's eye midpoint and eye distance into a rectangle around it.
 */
package com.selverel.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.media.FaceDetector;

import com.selverel.math.MFRect;

/** Face detection with android.media.FaceDetector. */
public class FaceDetectorUtils {
    /**
     * The box of the most prominent face in bitmap pixels, or null when no face is found. The box
     * is two eye distances wide and 1.4 times as tall, centred on the eyes, with the eyes 40% down.
     * Runs off the UI thread.
     */
    public static MFRect findFaceBox(Bitmap bmp) {
        // FaceDetector needs an RGB_565 bitmap of even width.
        Bitmap copy = Bitmap.createBitmap(bmp.getWidth() & ~1, bmp.getHeight(), Bitmap.Config.RGB_565);
        // Drawing converts the source into RGB_565; the narrower copy cuts off an odd last column.
        new Canvas(copy).drawBitmap(bmp, 0, 0, null);
        FaceDetector.Face[] faces = new FaceDetector.Face[1];
        int found = new FaceDetector(copy.getWidth(), copy.getHeight(), 1).findFaces(copy, faces);
        copy.recycle();
        // findFaces returns how many faces it found, at most the array size of 1.
        if (found == 0 || faces[0] == null) return null;

        PointF mid = new PointF();
        faces[0].getMidPoint(mid);
        float d = faces[0].eyesDistance();
        MFRect box = new MFRect();
        // With eyes 50 px apart and a midpoint of (100, 120), the box is 100x140 at x 50 and y 120
        // - 56 = 64. The box may extend past the bitmap's edges, since nothing here clamps it.
        box.width = 2 * d;
        box.height = 2.8f * d;
        box.x = mid.x - d;
        box.y = mid.y - 0.4f * box.height;
        return box;
    }
}
