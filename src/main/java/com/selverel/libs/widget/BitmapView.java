/*
 * Shows one bitmap through ScrollZoomView's pan and zoom matrix. setBitmap installs the image and
 * sets the content size, which refits the matrix, while changeBitmap only swaps the pixels and
 * keeps the current view. onDraw draws the drawable in content coordinates through innerMatrix,
 * and showRect overwrites that matrix directly. freezeDisplay blocks gestures by not passing
 * touches on to the superclass.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A pan and zoom view that shows one bitmap.
 */
public class BitmapView extends ScrollZoomView {

    /**
     * Null until the first changeBitmap. Its bounds are the bitmap's pixel size, so it draws in
     * content coordinates.
     */
    BitmapDrawable drawable;
    boolean frozen = false;

    public BitmapView(Context context) {
        super(context);
    }

    public BitmapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows bmp and fits it in the view. */
    public void setBitmap(Bitmap bmp) {
        changeBitmap(bmp);
        setContentSize(bmp.getWidth(), bmp.getHeight());
    }

    /** Swaps the shown image (null shows none), keeping the zoom and the drawable's paint settings. */
    public void changeBitmap(Bitmap bmp) {
        BitmapDrawable d = new BitmapDrawable(getResources(), bmp);
        // Copies paint settings such as filtering from the old drawable, so a swap does not reset
        // them.
        if (drawable != null)
            d.getPaint().set(drawable.getPaint());
        if (bmp != null)
            d.setBounds(0, 0, bmp.getWidth(), bmp.getHeight());
        drawable = d;
        invalidate();
    }

    /** The shown image as a BitmapDrawable, or null before a bitmap is set. */
    public Drawable getDrawable() {
        return drawable;
    }

    /**
     * Zooms so that rect (content coordinates), inset by padding (a negative padding grows it),
     * fills the view, centred.
     */
    public void showRect(RectF rect, boolean animated, int padding) {
        RectF r = new RectF(rect);
        r.inset(padding, padding);
        // Skips the fit before layout (width 0) and for rects that padding shrank to nothing,
        // where the mapping would divide by zero.
        if (getWidth() > 0 && r.width() > 0 && r.height() > 0) {
            // Unlike gestures, this ignores maxZoom and the fit scale. For example, a 100×50 rect
            // in a 400×400 view gets scale min(4, 8) = 4 and is centred vertically.
            innerMatrix.setRectToRect(r, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
            matrixChanged();
        }
    }

    /** Holds the display still: gestures are ignored until unfreezeDisplay. */
    public void freezeDisplay() {
        frozen = true;
    }

    public void unfreezeDisplay() {
        frozen = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (drawable == null)
            return;
        canvas.save();
        canvas.concat(innerMatrix);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When frozen, returns false so the event is not consumed and ScrollZoomView never sees
        // it.
        return !frozen && super.onTouchEvent(event);
    }
}
