/*
 * Turns TouchEvents into a drag of the centroid of all fingers. A down sets the start point and
 * reports onStarted. Each move reports the displacement from the start point. Pointer changes
 * shift the start point so that the displacement stays where it was. Up or cancel stops the
 * updates until the next down.
 */
package com.selverel.libs.utils.events;

import android.view.MotionEvent;

import com.selverel.math.Vector2D;

/**
 * A drag with all fingers: reports the displacement of their centroid from where the drag
 * started. Fingers added or lifted during the drag do not make it jump.
 */
public class TouchMoveAllGesture {

    public interface OnStartedListener {
        public void onStarted(TouchMoveAllGesture gesture);
    }

    public interface OnUpdatedListener {
        public void onUpdated(TouchMoveAllGesture gesture, Vector2D displacement);
    }

    OnStartedListener onStarted;
    OnUpdatedListener onUpdated;
    boolean active = false;
    /**
     * dx and dy hold the last displacement, which the pointer cases need to rebase the start
     * point.
     */
    float startX, startY, dx, dy;

    public void setOnStartedListener(OnStartedListener l) {
        onStarted = l;
    }

    public void setOnUpdatedListener(OnUpdatedListener l) {
        onUpdated = l;
    }

    public void onTouchEvent(TouchEvent event) {
        switch (event.action) {
        case MotionEvent.ACTION_DOWN:
            active = true;
            startX = event.x;
            startY = event.y;
            dx = dy = 0;
            if (onStarted != null)
                onStarted.onStarted(this);
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
        case MotionEvent.ACTION_POINTER_UP:
            // the centroid moves with the finger count: keep the displacement where it is
            startX = event.x - dx;
            startY = event.y - dy;
            break;
        case MotionEvent.ACTION_MOVE:
            // Moves that arrive before any down, or after up or cancel, report nothing.
            if (!active)
                break;
            dx = event.x - startX;
            dy = event.y - startY;
            if (onUpdated != null)
                onUpdated.onUpdated(this, new Vector2D(dx, dy));
            break;
        // Pointer changes after this still move the start point, but no update is sent until a new
        // down.
        default: // up or cancel
            active = false;
        }
    }
}
