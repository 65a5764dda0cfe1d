/*
 * A plain mutable integer width and height, used by MFRect2.
 */
package com.selverel.math;

/** An integer size. */
public class MFSize {
    public int width, height;

    public MFSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
