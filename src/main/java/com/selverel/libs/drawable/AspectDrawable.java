/*
 * An invisible drawable that only reports an intrinsic size. setDim gives the original size.
 * setAspect then widens or heightens that size to the wanted width-to-height ratio, and never
 * shrinks it, so the content it sits with can be padded to that aspect.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

/**
 * Draws nothing; its intrinsic size is the smallest box of the set aspect (width / height) that
 * holds the original size, so a LayerDrawable with it takes that aspect.
 */
public class AspectDrawable extends Drawable {
    int width, height;
    double aspect;

    public void setDim(int w, int h) {
        width = w;
        height = h;
        // Setting new dimensions also resets the aspect to the original one.
        aspect = getOriginalAspect();
    }

    public double getOriginalAspect() {
        return width / (double) height;
    }

    /**
     * invalidateSelf lets the hosting ImageView pick up the new intrinsic size.
     */
    public void setAspect(double aspect) {
        this.aspect = aspect;
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        // From 200x100 (aspect 2), aspect 4 makes the width round(100 * 4) = 400; a narrower
        // aspect keeps 200.
        return aspect > getOriginalAspect() ? (int) Math.round(height * aspect) : width;
    }

    @Override
    public int getIntrinsicHeight() {
        // From 200x100, aspect 1 makes the height round(200 / 1) = 200, so the box becomes
        // 200x200.
        return aspect < getOriginalAspect() ? (int) Math.round(width / aspect) : height;
    }

    @Override
    public void draw(Canvas canvas) {
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSPARENT;
    }
}
