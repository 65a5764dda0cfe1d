/*
 * Draws a bitmap clipped to the arc outline. onArcBoundsChange rebuilds a 32-segment path and a
 * matrix that scales the bitmap, shifts it, moves it out to the inner radius and rotates it to the
 * start angle.
 */
package com.selverel.libs.widget.wheelmenu;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;

public class ImageArcDrawable extends ArcDrawable {
    private static final String TAG = "ImageArcDrawable";
    Bitmap bitmap;
    Matrix matrix = new Matrix();
    Matrix inverse = new Matrix();
    Path path = new Path();
    public float scaleImage = 1; //extra scale factor applied to the image
    public boolean center = false;
    public boolean fitWithinArc = false;

    public ImageArcDrawable(Bitmap bmp) {
        bitmap = bmp;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap==null) {
            return;
        }

        canvas.save();
        try {
            //clipPath is not supported by some hardware accelerated canvasses...
            canvas.clipPath(path);
        } catch (UnsupportedOperationException e) {
            // If clipping throws, the bitmap is still drawn, just unclipped.
            e.printStackTrace();
        }
        canvas.drawBitmap(bitmap,matrix, null);
        canvas.restore();
    }

    public double innerChordLength(ArcRect bounds) {
        // Straight distance between the two ends of the inner arc, equal to 2·rStart·sin(Δθ/2).
        double dx = Math.cos(bounds.angleStart)*bounds.rStart - Math.cos(bounds.angleEnd)*bounds.rStart;
        double dy = (Math.sin(bounds.angleStart)- Math.sin(bounds.angleEnd))*bounds.rStart;
        return Math.sqrt(dx*dx+dy*dy);
    }

    @Override
    public void onArcBoundsChange() {
        path.rewind();
        ArcRect bounds = getArcBounds();
        bounds.setupPath(path, 32);

        //now perform transform for the image
        matrix.reset();
        float h = (float)(bounds.rEnd - bounds.rStart);
        if (fitWithinArc) {
            double hdtheta = (bounds.angleEnd-bounds.angleStart)/2;
            // Shrinks the radial depth by cos(Δθ/2): with Δθ 0.5 and depth 100, h ≈ 96.9.
            h *= (float) Math.cos(hdtheta);
        }
        // Each pre-operation acts before those already in the matrix, so bitmap points are scaled
        // first, then shifted, then moved to rStart, then rotated.
        matrix.preRotate((float) (bounds.angleStart*180/Math.PI));
        matrix.preTranslate((float) bounds.rStart,0);

        //create center transform
        float scale;
        if (bitmap==null) {
            scale=1;
        }
        else {
            // By default the bitmap's width spans 1.5 times the radial depth: depth 100 and width
            // 100 give scale 1.5.
            scale = scaleImage * 1.5f * h/ bitmap.getWidth();
        }
        double w0 = bounds.rEnd*(bounds.angleEnd - bounds.angleStart);
        if (w0<0) w0=-w0;
        if (bitmap!=null) {
            // The scale grows if the bitmap's height would not cover the outer arc length w0. For
            // rEnd 200 and Δθ 0.5, w0 is 100, and 100·1.5 ≥ 100 keeps 1.5.
            if (bitmap.getHeight()*scale <w0)
                scale = scaleImage * (float)(w0/bitmap.getHeight());
            double len = (bounds.angleEnd - bounds.angleStart)*(bounds.rEnd + bounds.rStart)/2;
            if (center) {
                // Aligns the bitmap's middle with the mid-radius arc length: with len 75 and a
                // scaled height of 150, the shift is −37.5.
                matrix.preTranslate(0,(float) -(bitmap.getHeight()*scale/2 - len/2));
            }
            // Centres along the radius: (100 − 150)/2 = −25.
            matrix.preTranslate((h-bitmap.getWidth()*scale)/2,0);
        }
        matrix.preScale(scale,scale);

        //get the inverse
        matrix.invert(inverse);
    }
}
