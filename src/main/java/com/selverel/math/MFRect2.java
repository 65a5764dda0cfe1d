/*
 * Pairs an MFPoint with an MFSize and converts the pair to an Android Rect.
 */
package com.selverel.math;

import android.graphics.Rect;

/** An integer rectangle made of an origin and a size. */
public class MFRect2 {
    public MFPoint origin;
    public MFSize size;

    public MFRect2(MFPoint origin, MFSize size) {
        this.origin = origin;
        this.size = size;
    }

    public Rect toRect() {
        // Rect takes edges, so right and bottom are the origin plus the size.
        return new Rect(origin.x, origin.y, origin.x + size.width, origin.y + size.height);
    }
}
