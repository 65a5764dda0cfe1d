/*
 * A plain mutable pair of integer coordinates, used by MFRect2.
 */
package com.selverel.math;

/** An integer point. */
public class MFPoint {
    public int x, y;

    public MFPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
