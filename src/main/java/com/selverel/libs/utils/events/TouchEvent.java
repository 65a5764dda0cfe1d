/*
 * Reduces each MotionEvent to its masked action and the mean position of the pointers still down.
 * The fields are package-private and read directly by the gestures in this package.
 */
package com.selverel.libs.utils.events;

import android.view.MotionEvent;

/**
 * The touch state built from successive MotionEvents: the action and the centroid of the
 * fingers that are down, which gestures read.
 */
public class TouchEvent {

    /**
     * Masked action, so ACTION_POINTER_DOWN and ACTION_POINTER_UP appear without their pointer
     * index.
     */
    int action;
    float x, y;

    public void onTouchEvent(MotionEvent event) {
        action = event.getActionMasked();
        // a lifting finger is left out, so the centroid is that of the fingers that stay
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        int pointerCount = 0;
        x = y = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                pointerCount++;
            }
        }
        // If no pointer is counted, x and y stay 0 instead of being divided by zero.
        if (pointerCount > 0) {
            x /= pointerCount;
            y /= pointerCount;
        }
    }
}
