/*
 * Keeps a copy of a polygon's corners and answers point-inside tests by casting a ray.
 */
package com.selverel.math;

/** A closed polygon for point-in-polygon tests (even-odd rule). */
public class Polygon {
    /**
     * Empty until set is called, so contains returns false.
     */
    float[] xs = new float[0], ys = new float[0];

    /** Copies the corners, so later changes to the points need another set. */
    public void set(Vector2D[] pts) {
        xs = new float[pts.length];
        ys = new float[pts.length];
        for (int i = 0; i < pts.length; i++) {
            xs[i] = pts[i].x;
            ys[i] = pts[i].y;
        }
    }

    public boolean contains(float x, float y) {
        boolean inside = false;
        for (int i = 0, j = xs.length - 1; i < xs.length; j = i++) {
            // Counts the edges that a ray from (x, y) towards +x crosses.
            if ((ys[i] > y) != (ys[j] > y) && x < (xs[j] - xs[i]) * (y - ys[i]) / (ys[j] - ys[i]) + xs[i]) {
                inside = !inside;
            }
        }
        return inside;
    }
}
