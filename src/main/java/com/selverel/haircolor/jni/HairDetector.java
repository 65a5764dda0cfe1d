/*
 * Builds the hair mask of a photo. The closed dot outline is drawn into an alpha-only bitmap and
 * read back as alpha values from 0 to 255. The mean colour of the outlined pixels outside the face
 * box is then taken. When the detectors are on and factor is positive, every pixel too far in RGB
 * distance from that mean is removed from the mask. factor and the detector switch are state that
 * must be set before detect is called.
 */
package com.selverel.haircolor.jni;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.selverel.math.MFRect;

/**
 * Finds the hair: the region inside the dot outline, narrowed by colour when the detectors are on.
 */
public class HairDetector {

    /**
     * 0 by default, which leaves the colour narrowing off until a value is set.
     */
    private double factor;
    private boolean detectorsEnabled = true;

    /**
     * Fills the closed path into an ALPHA_8 mask of the given size (alpha 255 inside, anti-aliased
     * edge). Returns null when there is no memory for it.
     */
    public static Bitmap generateMaskWithPath(Path path, int width, int height) {
        try {
            Bitmap mask = Bitmap.createBitmap(width, height, Bitmap.Config.ALPHA_8);
            // Anti-aliasing gives the edge pixels partial alpha, which recolor later uses for
            // blending.
            new Canvas(mask).drawPath(path, new Paint(Paint.ANTI_ALIAS_FLAG));
            return mask;
        } catch (OutOfMemoryError e) {
            // The caller treats null as no mask.
            return null;
        }
    }

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public double getFactor() {
        return factor;
    }

    public void enableDetectors(boolean enable) {
        detectorsEnabled = enable;
    }

    /**
     * The hair mask (alpha 0-255 per pixel) of the photo pixels inside outline, or null on out of
     * memory. With the detectors on, a factor f drops the pixels whose colour is further than
     * (1 - f) of the largest RGB distance from the mean hair colour, measured outside the face box.
     */
    int[] detect(Path outline, int[] pixels, int w, int h, MFRect face) {
        // The mask always has the photo's size, so mask and pixel indexes match.
        Bitmap bmp = generateMaskWithPath(outline, w, h);
        if (bmp == null) {
            return null;
        }
        int[] mask = new int[w * h];
        bmp.getPixels(mask, 0, w, 0, 0, w, h);
        // Freed at once, because only the int copy is used from here on.
        bmp.recycle();
        long r = 0, g = 0, b = 0, n = 0;
        for (int i = 0; i < mask.length; i++) {
            // Reduces each pixel to its alpha, which is 255 inside the path and less on the
            // anti-aliased edge.
            mask[i] >>>= 24;
            // Row-major index: x is the column and y the row.
            int x = i % w, y = i / w;
            // Face pixels are left out of the mean so that skin does not pull the hair colour; a
            // null face counts every outlined pixel.
            if (mask[i] != 0 && (face == null || x < face.x || y < face.y
                    || x >= face.x + face.width || y >= face.y + face.height)) {
                r += pixels[i] >> 16 & 255;
                g += pixels[i] >> 8 & 255;
                b += pixels[i] & 255;
                n++;
            }
        }
        // If every outlined pixel is inside the face box, n is 0 and the mask is returned
        // unnarrowed.
        if (!detectorsEnabled || factor <= 0 || n == 0) {
            return mask;
        }
        // The full RGB diagonal is about 441.7, so factor 0.5 allows a distance of about 220.9 and
        // factor 1 keeps only pixels that match the mean exactly.
        double limit = (1 - factor) * 441.7;
        for (int i = 0; i < mask.length; i++) {
            int p = pixels[i];
            // Runs over every pixel, but pixels outside the outline already have mask 0, so only
            // outlined pixels can change.
            double dr = (p >> 16 & 255) - r / (double) n, dg = (p >> 8 & 255) - g / (double) n, db = (p & 255) - b / (double) n;
            if (Math.sqrt(dr * dr + dg * dg + db * db) > limit) {
                mask[i] = 0;
            }
        }
        return mask;
    }
}
