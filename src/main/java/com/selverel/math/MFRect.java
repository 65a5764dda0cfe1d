/*
 * A float rectangle stored as origin and size rather than edges, built from a point set or an
 * Android RectF.
 */
package com.selverel.math;

import android.graphics.RectF;

import java.io.Serializable;

/**
 * An axis-aligned float rectangle (origin and size) in image pixels, used for face boxes.
 * Serializable because Model holds one.
 */
public class MFRect implements Serializable {
    public float x, y, width, height;

    public MFRect() {
    }

    /** The bounding box of the points. */
    public MFRect(Vector2D[] pts) {
        // With an empty array the extremes are never replaced, so x and y stay at Float.MAX_VALUE
        // and width and height come out as negative infinity.
        float minX = Float.MAX_VALUE, minY = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (Vector2D p : pts) {
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        x = minX;
        y = minY;
        width = maxX - minX;
        height = maxY - minY;
    }

    public MFRect(RectF r) {
        x = r.left;
        y = r.top;
        width = r.width();
        height = r.height();
    }
}
