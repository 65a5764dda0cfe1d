/*
 * Builds smooth Android paths through point lists.
 */
package com.selverel.libs.widget.dotview;

import android.graphics.Path;

import com.selverel.math.Vector2D;

/**
 * Smooth curves through points.
 */
public class Curve {

    /**
     * Fills out with a Catmull-Rom curve through points (as cubic Bezier segments), closed back to
     * the first point when closed is true. angle is not used by this curve.
     */
    public static void createPath(Vector2D[] points, boolean closed, double angle, Path out) {
        out.reset();
        int n = points.length;
        if (n == 0)
            return;
        out.moveTo(points[0].x, points[0].y);
        // One point gives no segments when the curve is open, and one segment back to itself when
        // closed.
        int segments = closed ? n : n - 1;
        for (int i = 0; i < segments; i++) {
            // At the open ends the missing neighbour is the end point itself. When the curve is
            // closed, the indices wrap.
            Vector2D p0 = points[closed ? (i - 1 + n) % n : Math.max(i - 1, 0)];
            Vector2D p1 = points[i];
            Vector2D p2 = points[(i + 1) % n];
            Vector2D p3 = points[closed ? (i + 2) % n : Math.min(i + 2, n - 1)];
            // Control points are p1 + (p2 − p0) / 6 and p2 − (p3 − p1) / 6. For the open points
            // (0,0), (6,0), (12,6), the first segment gets (1,0) and (4,−1).
            out.cubicTo(p1.x + (p2.x - p0.x) / 6, p1.y + (p2.y - p0.y) / 6,
                    p2.x - (p3.x - p1.x) / 6, p2.y - (p3.y - p1.y) / 6, p2.x, p2.y);
        }
        if (closed)
            out.close();
    }
}
