/*
 * Keeps a content-to-view matrix for subclasses that draw one large picture. setContentSize and
 * onSizeChanged refit it, and setInnerTransformMatrix and gestures change it. Every change goes
 * through matrixChanged, which redraws and notifies both the overridable hook and the listener.
 * Touch handling works on the centroid and mean spread of the fingers, and moves the matrix only
 * between two events of the same gesture with the same finger count.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view that pans (one finger) and zooms (two fingers) its content. The inner transform matrix
 * maps content pixels to view pixels; it is fit-centred whenever the content size or the view
 * size changes, and onMatrixChanged is called after every change. Subclasses draw the content.
 */
public class ScrollZoomView extends View {

    /** Told of every change of a view's matrix (used to keep layers in step). */
    public interface OnMatrixChangedListener {
        public void onMatrixChanged(ScrollZoomView view, Matrix m);
    }

    /**
     * Final, so the same Matrix object is passed to every onMatrixChanged call and is changed in
     * place.
     */
    final Matrix innerMatrix = new Matrix();
    int contentWidth, contentHeight;
    boolean moveEnabled = true;
    /**
     * No effective limit until setMaxZoom is called.
     */
    float maxZoom = Float.MAX_VALUE;
    OnMatrixChangedListener matrixListener;

    // gesture state: down time, finger count, centroid and spread of the last event
    private long lastDownTime = -1;
    private int lastCount;
    private float lastX, lastY, lastSpread;

    public ScrollZoomView(Context context) {
        super(context);
    }

    public ScrollZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called each time the inner transform matrix changes; m maps content to view coordinates. */
    public void onMatrixChanged(Matrix m) {
    }

    public void setOnMatrixChangedListener(OnMatrixChangedListener l) {
        matrixListener = l;
    }

    public void setContentSize(int w, int h) {
        contentWidth = w;
        contentHeight = h;
        fitCenter();
    }

    public void setInnerTransformMatrix(Matrix m) {
        innerMatrix.set(m);
        matrixChanged();
    }

    public void getInnerTransformMatrix(Matrix out) {
        out.set(innerMatrix);
    }

    /** Largest scale (view pixels per content pixel) that gestures may reach. */
    public void setMaxZoom(float zoom) {
        maxZoom = zoom;
    }

    /** Turns the pan and zoom gestures on or off. */
    public void setMoveEnabled(boolean enabled) {
        moveEnabled = enabled;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitCenter();
    }

    /** View pixels per content pixel. */
    float getScale() {
        // For the uniform scales this class builds, the mapped length of 1 is the scale itself.
        return innerMatrix.mapRadius(1f);
    }

    float getFitScale() {
        // Zero means no content size yet. fitCenter then skips, and gestures get no lower zoom
        // bound.
        if (contentWidth <= 0 || contentHeight <= 0)
            return 0;
        return Math.min(getWidth() / (float) contentWidth, getHeight() / (float) contentHeight);
    }

    void fitCenter() {
        float s = getFitScale();
        if (s <= 0)
            return;
        innerMatrix.setScale(s, s);
        // Example: 1000×500 content in a 500×500 view gives s = 0.5 and an offset of (0, 125),
        // which centres the 250-pixel-high image.
        innerMatrix.postTranslate((getWidth() - contentWidth * s) / 2f, (getHeight() - contentHeight * s) / 2f);
        matrixChanged();
    }

    void matrixChanged() {
        invalidate();
        onMatrixChanged(innerMatrix);
        if (matrixListener != null)
            matrixListener.onMatrixChanged(this, innerMatrix);
    }

    /**
     * Moves the content with the centroid of the fingers and scales it with their spread. Works
     * from whatever event it gets first, since subclasses may hand over a gesture half way.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!moveEnabled)
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Forgetting the finger count makes the next gesture's first event only set a
            // baseline.
            lastCount = 0;
            return true;
        }
        // the finger that is lifting no longer counts
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int n = 0;
        float cx = 0, cy = 0, spread = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                cx += event.getX(i);
                cy += event.getY(i);
                n++;
            }
        }
        // n is at least 1 here, because a POINTER_UP always leaves another pointer.
        cx /= n;
        cy /= n;
        // Spread is the mean distance of the fingers from their centroid, so two fingers 200
        // pixels apart give 100.
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip)
                spread += (float) Math.hypot(event.getX(i) - cx, event.getY(i) - cy);
        }
        spread /= n;

        // Moves only between two MOVE events of the same gesture with the same finger count. A
        // finger going down or up only records a new baseline, so the content does not jump.
        if (action == MotionEvent.ACTION_MOVE && n == lastCount && event.getDownTime() == lastDownTime) {
            // Panning first and then scaling about the new centroid keeps the content under the
            // fingers.
            innerMatrix.postTranslate(cx - lastX, cy - lastY);
            if (n > 1 && lastSpread > 0) {
                float scale = getScale();
                // Fingers going from 200 to 300 pixels apart ask for 1.5 times the scale, which is
                // then held between the fit scale and maxZoom.
                float target = Math.max(getFitScale(), Math.min(maxZoom, scale * spread / lastSpread));
                // postScale takes a ratio, so the target is divided by the current scale.
                innerMatrix.postScale(target / scale, target / scale, cx, cy);
            }
            matrixChanged();
        }
        lastDownTime = event.getDownTime();
        lastCount = n;
        lastX = cx;
        lastY = cy;
        lastSpread = spread;
        return true;
    }
}
