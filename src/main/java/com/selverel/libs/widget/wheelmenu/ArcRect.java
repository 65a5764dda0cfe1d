/*
 * Describes a ring segment around the origin, bounded by two angles in radians and two radii. The
 * class turns it into a Path outline, with straight or segmented edges, and computes an
 * area-weighted centroid for the drawables that use it. Fields are public and are written directly
 * through either set overload.
 */
package com.selverel.libs.widget.wheelmenu;

import android.graphics.Path;

import com.selverel.math.Vector2D;

public class ArcRect {
    public double angleStart=0,angleEnd=0;
    public double rStart=0,rEnd=0;

    public ArcRect() {

    }

    public void set(ArcRect rect) {
        this.angleStart = rect.angleStart;
        this.angleEnd = rect.angleEnd;
        this.rStart = rect.rStart;
        this.rEnd = rect.rEnd;
    }

    public void set(double angleStart, double angleEnd, double rStart, double rEnd) {
        this.angleStart = angleStart;
        this.angleEnd = angleEnd;
        this.rStart = rStart;
        this.rEnd = rEnd;
    }

    /**
     * Maps into [0, 2π] by whole turns: −π/2 becomes 3π/2 and 5π becomes π. Exactly 2π is kept,
     * because the test is strict.
     */
    static public double normalizeAngle(double angle) {
        final double TWO_PI = 2.0 * Math.PI;
        while (angle>TWO_PI)
            angle -= TWO_PI;
        while (angle<0)
            angle += TWO_PI;
        return angle;
    }

    //we should build this using bezier curves
    public void setupPath(Path path) {
        // Outline order: inner start, inner end, outer end, outer start, with straight edges
        // between the corners.
        path.moveTo((float) (rStart * Math.cos(angleStart)), (float) (rStart * Math.sin(angleStart)));
        // With an inner radius of about zero the inner edge is skipped, and the shape becomes a
        // wedge from the origin.
        if (Math.abs(rStart)>.0001)
            path.lineTo((float) (rStart * Math.cos(angleEnd)), (float) (rStart * Math.sin(angleEnd)));
        path.lineTo((float) (rEnd * Math.cos(angleEnd)), (float) (rEnd * Math.sin(angleEnd)));
        path.lineTo((float) (rEnd * Math.cos(angleStart)), (float) (rEnd * Math.sin(angleStart)));
        path.close();
    }

    //use segments to draw arcs
    public void setupPath(Path path, int segments) {
        // Each arc needs at least its two end points; smaller values, including 0, are raised to
        // 2.
        if (segments<2) segments = 2;
        path.moveTo((float) (rStart * Math.cos(angleStart)), (float) (rStart * Math.sin(angleStart)));
        if (Math.abs(rStart)>.0001) {
            for (int i = 0; i < segments; ++i) {
                double factor = ((double)i)/(segments-1);
                // The inner arc is traced from start to end and the outer from end to start, so
                // the outline does not cross itself. With segments 3 over 0..π/2, the points lie
                // at 0, π/4 and π/2.
                double angle = angleEnd*factor + angleStart*(1.0-factor);
                path.lineTo((float) (rStart * Math.cos(angle)), (float) (rStart * Math.sin(angle)));
            }
        }
        for (int i=0; i<segments; ++i) {
            double factor = ((double)i)/(segments-1);
            double angle = angleEnd*(1.0-factor) + angleStart*factor;
            path.lineTo((float) (rEnd * Math.cos(angle)), (float) (rEnd * Math.sin(angle)));
        }
        path.close();
    }

    /**
     * The z part of the 2D cross product; half its absolute value is a triangle's area.
     */
    double cross(double x0,double y0,double x1,double y1) {
        return x0*y1 - y0*x1;
    }

    /**
     * Splits the straight-edged quad into two triangles and averages their centroids, each the
     * mean of its vertices, weighted by area. For 0..π/2, rStart 0 and rEnd 1, the first triangle
     * has area 0.5 and the second 0, giving (1/3, 1/3). Equal angles give zero total area and a
     * NaN result.
     */
    public void getCentroid(Vector2D centroid) {
        double p1x,p1y,p2x,p2y,p3x,p3y;
        p1x = Math.cos(angleStart)*rStart;
        p1y = Math.sin(angleStart)*rStart;
        p2x = Math.cos(angleStart)*rEnd;
        p2y = Math.sin(angleStart)*rEnd;
        p3x = Math.cos(angleEnd)*rEnd;
        p3y = Math.sin(angleEnd)*rEnd;
        double area1 = .5*cross(p2x-p1x,p2y-p1y,p3x-p1x,p3y-p1y);
        if (area1<0) area1=-area1;
        double cx=0,cy=0;
        cx += (p1x+p2x+p3x)*area1/3.0;
        cy += (p1y+p2y+p3y)*area1/3.0;
        p1x = Math.cos(angleStart)*rStart;
        p1y = Math.sin(angleStart)*rStart;
        p2x = Math.cos(angleEnd)*rEnd;
        p2y = Math.sin(angleEnd)*rEnd;
        p3x = Math.cos(angleEnd)*rStart;
        p3y = Math.sin(angleEnd)*rStart;
        double area2 = .5*cross(p2x-p1x,p2y-p1y,p3x-p1x,p3y-p1y);
        if (area2<0) area2=-area2;
        cx += (p1x+p2x+p3x)*area2/3.0;
        cy += (p1y+p2y+p3y)*area2/3.0;
        cx /= (area1+area2);
        cy /= (area1+area2);
        centroid.x = (float) cx;
        centroid.y = (float) cy;
    }
}
