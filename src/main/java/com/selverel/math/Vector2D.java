/*
 * A float x,y pair used both as a point and as a displacement; every arithmetic method changes
 * this object and returns nothing, so a caller that needs the old value takes newCopy first. The
 * static helpers convert between arrays of these and flat x,y float arrays, and memcpy overwrites
 * elements that already exist rather than allocating new ones.
 */
package com.selverel.math;

import java.io.Serializable;

/**
 * A mutable 2-D point or vector of floats; the arithmetic changes this vector in place.
 * Serializable because Model keeps its points in a list of these.
 */
public class Vector2D implements Serializable {
    public float x, y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Vector2D(Vector2D v) {
        this(v.x, v.y);
    }

    /** Takes xy[0] and xy[1]. */
    public Vector2D(float[] xy) {
        this(xy[0], xy[1]);
    }

    public Vector2D newCopy() {
        return new Vector2D(this);
    }

    public void set(Vector2D v) {
        set(v.x, v.y);
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void add(Vector2D v) {
        move(v.x, v.y);
    }

    public void sub(Vector2D v) {
        move(-v.x, -v.y);
    }

    /**
     * A d of 0 yields Infinity or NaN under float arithmetic.
     */
    public void divide(float d) {
        x /= d;
        y /= d;
    }

    public void scale(float s) {
        x *= s;
        y *= s;
    }

    public void move(float dx, float dy) {
        x += dx;
        y += dy;
    }

    /** The squared distance to v. */
    public float dis2(Vector2D v) {
        // Skips the square root, so compare the result against a squared radius: (0,0) and (3,4)
        // give 25, which is within radius 5 because 25 <= 5*5.
        float dx = x - v.x, dy = y - v.y;
        return dx * dx + dy * dy;
    }

    /** Copies the values of src[srcStart .. srcStart+count-1] into dst's existing elements. */
    public static void memcpy(Vector2D[] dst, Vector2D[] src, int srcStart, int count) {
        // dst must already hold count non-null elements; they are overwritten, not replaced, so
        // other references to them see the new values.
        for (int i = 0; i < count; i++) {
            dst[i].set(src[srcStart + i]);
        }
    }

    /** The points first..last (both included) as x,y pairs. */
    public static float[] toFloats(Vector2D[] pts, int first, int last) {
        // Two floats per point: first=2 and last=3 give 4 entries, with pts[2] at 0..1 and pts[3]
        // at 2..3.
        float[] xy = new float[(last - first + 1) * 2];
        for (int i = first; i <= last; i++) {
            xy[(i - first) * 2] = pts[i].x;
            xy[(i - first) * 2 + 1] = pts[i].y;
        }
        return xy;
    }

    /** One point for each x,y pair. */
    public static Vector2D[] toVector2Ds(float[] xy) {
        // An odd trailing float is dropped: 5 floats give 2 points.
        Vector2D[] pts = new Vector2D[xy.length / 2];
        for (int i = 0; i < pts.length; i++) {
            pts[i] = new Vector2D(xy[i * 2], xy[i * 2 + 1]);
        }
        return pts;
    }
}
