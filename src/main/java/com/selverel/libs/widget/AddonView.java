/*
 * Keeps parallel lists of sticker bitmaps and their content-space rectangles, drawn through the
 * inner matrix inherited from ScrollZoomView. Each touch is mapped back into content coordinates
 * with the inverse matrix. A down on a sticker, when movement is allowed, claims the whole gesture
 * for dragging that sticker. Any other gesture goes to the superclass's pan and zoom.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * A layer of stickers over the content. Each sticker is a bitmap placed on a rectangle in content
 * coordinates; when movement is allowed a finger drags the touched sticker. Touches that miss
 * every sticker pan and zoom only while touch events are enabled, otherwise they pass through.
 */
public class AddonView extends ScrollZoomView {

    /**
     * bitmaps and rects share indexes; later entries are drawn over earlier ones.
     */
    final ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
    final ArrayList<RectF> rects = new ArrayList<RectF>();
    final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    boolean touchEnabled = true, allowMovement = false;
    /**
     * The RectF object held in rects, so offsetting it moves the sticker itself.
     */
    RectF dragged;
    /**
     * Previous touch point in content coordinates, used as the base of the next drag step.
     */
    float lastX, lastY;

    public AddonView(Context context) {
        super(context);
    }

    /** Places bmp in the middle of the content, shrunk to at most half the content's shorter side. */
    public void addItem(Bitmap bmp) {
        // Example: content 800x600 gives max 300; a 1200x400 bitmap gets s = 0.25 and a 300x100
        // rect at (250, 250, 550, 350). s is capped at 1, so small bitmaps keep their size.
        float max = Math.min(contentWidth, contentHeight) / 2f;
        float s = Math.min(1f, max / Math.max(bmp.getWidth(), bmp.getHeight()));
        float w = bmp.getWidth() * s, h = bmp.getHeight() * s;
        bitmaps.add(bmp);
        rects.add(new RectF((contentWidth - w) / 2, (contentHeight - h) / 2, (contentWidth + w) / 2, (contentHeight + h) / 2));
        invalidate();
    }

    public void clearAll() {
        bitmaps.clear();
        rects.clear();
        dragged = null;
        invalidate();
    }

    public void enableTouchEvent(boolean enable) {
        touchEnabled = enable;
    }

    public void setAllowMovement(boolean allow) {
        allowMovement = allow;
    }

    /** Draws the stickers in content coordinates onto a canvas of the content size. */
    public void drawFinal(Canvas canvas) {
        // Uses the content-space rects directly, so the canvas is expected to be content-sized, as
        // when composing the final image.
        for (int i = 0; i < bitmaps.size(); i++)
            canvas.drawBitmap(bitmaps.get(i), null, rects.get(i), paint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // save and restore keep the matrix from affecting later drawing on the same canvas.
        canvas.save();
        canvas.concat(innerMatrix);
        drawFinal(canvas);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] p = { event.getX(), event.getY() };
        Matrix inverse = new Matrix();
        innerMatrix.invert(inverse);
        inverse.mapPoints(p);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Every new gesture drops the previous drag target.
            dragged = null;
            // the top-most sticker under the finger
            for (int i = rects.size() - 1; i >= 0 && allowMovement && moveEnabled; i--) {
                if (rects.get(i).contains(p[0], p[1])) {
                    dragged = rects.get(i);
                    break;
                }
            }
        }
        if (dragged != null) {
            // Only single-finger moves drag; with more fingers the sticker stays put but lastX and
            // lastY still follow, so there is no jump afterwards.
            if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
                dragged.offset(p[0] - lastX, p[1] - lastY);
                invalidate();
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                dragged = null;
            }
            // Also set on the down, so the first move is measured from the touch point.
            lastX = p[0];
            lastY = p[1];
            // Drag gestures are consumed and never reach the pan and zoom code.
            return true;
        }
        // With touch disabled this returns false, so the event goes on to views underneath.
        return touchEnabled && super.onTouchEvent(event);
    }
}
