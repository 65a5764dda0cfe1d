/*
 * Holds an offscreen bitmap and a Canvas that draws into it, shown through the inherited inner
 * matrix. A single-finger gesture is mapped into content coordinates and painted as a dot followed
 * by line segments. Once a second finger lands, the rest of that gesture goes to the superclass
 * pan and zoom, and the stroke is ended. The delegate is told once per finished stroke that
 * actually painted. Brush settings are read at each stroke's down.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;

import com.selverel.utils.DeviceInfo;

/**
 * A pan and zoom view over a bitmap layer that one finger paints on (two fingers pan and zoom).
 * Strokes are painted in content coordinates. With draw indexes on, the colour is a value (for
 * the ALPHA_8 light masks, the alpha byte is a wheel index), so strokes replace the pixels
 * exactly: no anti-aliasing and no blending.
 */
public class BitmapPaintView extends ScrollZoomView {

    public interface Delegate {
        public void onChanged(BitmapPaintView bitmapPaintView);
    }

    public Delegate delegate;

    /**
     * bitmap and bitmapCanvas are always replaced together by allocate; before allocate both are
     * null and touches are refused.
     */
    Bitmap bitmap;
    Canvas bitmapCanvas;
    final Paint brush = new Paint();
    /**
     * Divided by the current scale when a stroke starts, so the line keeps the same on-screen
     * width at any zoom.
     */
    int brushSize = 3; // stroke width in dp on screen
    int brushColor = Color.BLACK;
    boolean erase, drawIndexes, showBitmap = true, touchEnabled = true;
    /**
     * zooming stays true from the second finger until the next down; painted marks a stroke that
     * has put paint down.
     */
    boolean zooming, painted;
    float lastX, lastY;

    public BitmapPaintView(Context context) {
        super(context);
        brush.setStyle(Paint.Style.STROKE);
        brush.setStrokeCap(Paint.Cap.ROUND);
        brush.setStrokeJoin(Paint.Join.ROUND);
    }

    public void allocate(int w, int h) {
        allocate(w, h, Bitmap.Config.ARGB_8888);
    }

    public void allocate(int w, int h, Bitmap.Config config) {
        bitmap = Bitmap.createBitmap(w, h, config);
        bitmapCanvas = new Canvas(bitmap);
        // Passes the new size on to ScrollZoomView as its content size.
        setContentSize(w, h);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void clearAll() {
        // Zeroes every pixel, which for ALPHA_8 masks is index 0.
        if (bitmap != null)
            bitmap.eraseColor(Color.TRANSPARENT);
        invalidate();
    }

    public void enableTouchEvent(boolean enable) {
        touchEnabled = enable;
    }

    public void setDrawIndexes(boolean indexes) {
        drawIndexes = indexes;
    }

    public void setShowBitmap(boolean show) {
        showBitmap = show;
        invalidate();
    }

    public void setBrushSize(int size) {
        brushSize = size;
    }

    public void setBrushColor(int color) {
        brushColor = color;
    }

    public void setErase(boolean erase) {
        this.erase = erase;
    }

    /** Draws the layer at content size onto canvas. */
    public void drawBitmap(Canvas canvas) {
        // Content-sized and unscaled, for composing onto another content-sized canvas.
        canvas.drawBitmap(bitmap, 0, 0, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (showBitmap && bitmap != null)
            canvas.drawBitmap(bitmap, innerMatrix, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so that touches pass through while disabled or before allocate.
        if (!touchEnabled || bitmap == null)
            return false;
        int action = event.getActionMasked();
        // Each new gesture starts out as a possible stroke.
        if (action == MotionEvent.ACTION_DOWN)
            zooming = false;
        // a second finger ends the stroke; the rest of the gesture pans and zooms
        if (zooming || event.getPointerCount() > 1) {
            // Ends the stroke only on the switch into zoom mode.
            if (!zooming)
                endStroke();
            zooming = true;
            return super.onTouchEvent(event);
        }
        float[] p = { event.getX(), event.getY() };
        Matrix inverse = new Matrix();
        innerMatrix.invert(inverse);
        inverse.mapPoints(p);
        if (action == MotionEvent.ACTION_DOWN) {
            // Anti-aliasing would blend the edge pixels and write values between indexes.
            brush.setAntiAlias(!drawIndexes);
            brush.setColor(brushColor);
            // CLEAR zeroes pixels, SRC writes the colour and its alpha exactly, and null uses
            // normal blending.
            brush.setXfermode(erase ? new PorterDuffXfermode(PorterDuff.Mode.CLEAR)
                    : drawIndexes ? new PorterDuffXfermode(PorterDuff.Mode.SRC) : null);
            // Example: brushSize 3 at density 2 is 6px; at scale 2 this gives 3 content px, which
            // still show as 6 screen px.
            brush.setStrokeWidth(DeviceInfo.dpToPixels(brushSize) / getScale());
            // A dot on the down makes a tap leave a round mark; it also sets painted.
            bitmapCanvas.drawPoint(p[0], p[1], brush);
            painted = true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // Joins the previous point to this one; round joins and caps hide the seams between
            // segments.
            bitmapCanvas.drawLine(lastX, lastY, p[0], p[1], brush);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endStroke();
        }
        // Saved for the next segment, in content coordinates.
        lastX = p[0];
        lastY = p[1];
        invalidate();
        return true;
    }

    /** Tells the delegate once a stroke is finished. */
    void endStroke() {
        // Fires at most once per stroke, and only when painted was set by a down.
        if (painted && delegate != null)
            delegate.onChanged(this);
        painted = false;
    }
}
