/*
 * Stacks several ArcDrawables as one. Arc bounds and state set on the combination are passed on to
 * every layer, and draw paints the layers in array order, so the first is at the bottom.
 */
package com.selverel.libs.widget.wheelmenu;

import android.graphics.Canvas;

/**
 * Arc drawables drawn on top of each other with the same arc bounds and state.
 */
public class WheelDrawable extends ArcDrawable {
    final ArcDrawable[] layers;

    WheelDrawable(ArcDrawable[] layers) {
        this.layers = layers;
    }

    public static ArcDrawable combineDrawables(ArcDrawable... layers) {
        return new WheelDrawable(layers);
    }

    @Override
    public void onArcBoundsChange() {
        for (ArcDrawable layer : layers)
            layer.setArcBounds(getArcBounds());
    }

    @Override
    public void draw(Canvas canvas) {
        for (ArcDrawable layer : layers)
            layer.draw(canvas);
    }

    @Override
    public boolean isStateful() {
        // Always true, so setState reaches onStateChange and from there every layer.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean changed = false;
        for (ArcDrawable layer : layers)
            changed |= layer.setState(state);
        return changed;
    }
}
