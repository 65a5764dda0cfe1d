/*
 * A bitmap drawable that loads lazily from a URI. The constructor reads only the image's size,
 * which becomes the intrinsic size. draw decodes the pixels on first use, subsampled by powers of
 * two to stay within maxPixelCount, and draws them fitted and centred in the bounds. release drops
 * the pixels, and makeScrollReloadable calls it for image views scrolled out of sight, so only the
 * visible images keep memory. They decode again the next time they are drawn.
 */
package com.selverel.libs.drawable;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.selverel.utils.BitmapUtils;

import org.apache.commons.io.IOUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * A bitmap from an "asset://" URI or a file path. Only its size is read at construction; the
 * pixels are decoded (within maxPixelCount) at the first draw, and can be released and decoded
 * again. The bitmap is drawn at its own aspect, centred in the bounds.
 */
public class ReloadableBitmapDrawable extends Drawable {
    private static final String TAG = "ReloadableBitmapDrawable";
    final String uri;
    /**
     * Read at each decode, so a change takes effect the next time the pixels are decoded.
     */
    public int maxPixelCount = 512 * 512;
    /**
     * The full size from the bounds pass, used for the sample size and for the intrinsic size even
     * when the decoded bitmap is smaller.
     */
    final int width, height;
    Bitmap bitmap;
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    final RectF dst = new RectF();

    public ReloadableBitmapDrawable(String uri) {
        this.uri = uri;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        decode(opts);
        width = opts.outWidth;
        height = opts.outHeight;
    }

    /**
     * Opens a fresh stream on each call, so the bounds pass and the pixel pass each read the
     * source from the start.
     */
    Bitmap decode(BitmapFactory.Options opts) {
        InputStream in = null;
        try {
            in = BitmapUtils.createReopenable(uri).open();
            return BitmapFactory.decodeStream(in, null, opts);
        } catch (IOException e) {
            Log.e(TAG, "could not open " + uri, e);
            return null;
        } finally {
            IOUtils.closeQuietly(in);
        }
    }

    /**
     * Frees the pixels; the next draw decodes them again.
     */
    void release() {
        bitmap = null;
    }

    @Override
    public void draw(Canvas canvas) {
        // Decodes on the draw that needs the pixels, on the drawing thread.
        if (bitmap == null) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = 1;
            // Uses integer division; 2048x2048 within 512*512 tries sample 1 (4M), then 2 (1M),
            // and takes 4 (262,144).
            while ((long) (width / opts.inSampleSize) * (height / opts.inSampleSize) > maxPixelCount)
                opts.inSampleSize *= 2;
            bitmap = decode(opts);
            // A failed decode draws nothing, and the next draw tries again.
            if (bitmap == null)
                return;
        }
        Rect b = getBounds();
        // Fits the whole image: an image 600x300 in bounds of 300x300 gets scale 0.5 and is drawn
        // 300x150.
        float scale = Math.min(b.width() / (float) width, b.height() / (float) height);
        float w = width * scale / 2, h = height * scale / 2;
        // Centres the fitted image, so in that example it spans y 75 to 225.
        dst.set(b.exactCenterX() - w, b.exactCenterY() - h, b.exactCenterX() + w, b.exactCenterY() + h);
        canvas.drawBitmap(bitmap, null, dst, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * On each scroll, releases the drawables of the container's image views that are out of
     * sight; they decode again when drawn.
     */
    public static void makeScrollReloadable(final ViewGroup container) {
        container.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            // Reused on every scroll event to avoid allocating.
            final Rect rect = new Rect();

            @Override
            public void onScrollChanged() {
                // Only the container's direct children are checked.
                for (int i = 0; i < container.getChildCount(); ++i) {
                    View v = container.getChildAt(i);
                    // getLocalVisibleRect returns false when the view is fully clipped, and only
                    // such views release their pixels.
                    if (v instanceof ImageView && ((ImageView) v).getDrawable() instanceof ReloadableBitmapDrawable
                            && !v.getLocalVisibleRect(rect))
                        ((ReloadableBitmapDrawable) ((ImageView) v).getDrawable()).release();
                }
            }
        });
    }
}
