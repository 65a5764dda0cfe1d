/*
 * Draws a button background that follows the view's pressed and selected state. onStateChange
 * switches active and asks for a redraw. draw then runs drawBegin, defaultDraw and drawEnd in
 * order, so the colour is picked once per frame before the rounded fill. layer and layerOnTop
 * stack it over other drawables, so it acts as an overlay.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

/**
 * State-aware button background: baseColor at rest, toColor while pressed or selected. The default
 * colours are see-through, so a button can lie over an image (wheel options, layerOnTop).
 */
public class ButtonDrawable extends Drawable {
    public int baseColor = Color.TRANSPARENT;
    /**
     * White at about 40 percent alpha, so the content under it stays visible while it is pressed.
     */
    public int toColor = 0x66ffffff;
    int borderRadius = 0;
    /**
     * Only meaningful between drawBegin and the next drawBegin.
     */
    int drawColor;
    boolean active = false;
    /**
     * Reused for every draw so that no objects are allocated per frame.
     */
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final RectF rect = new RectF();

    public void setBorderRadius(int radius) {
        borderRadius = radius;
        invalidateSelf();
    }

    public int getBorderRadius() {
        return borderRadius;
    }

    /**
     * Picks the colour of this draw from the state; getDrawColor returns it until the next drawBegin.
     */
    public void drawBegin() {
        // Reads active as set by onStateChange, so the colour matches the latest state.
        drawColor = active ? toColor : baseColor;
    }

    public int getDrawColor() {
        return drawColor;
    }

    /**
     * Fills the bounds (rounded by the border radius) with the draw colour.
     */
    public void defaultDraw(Canvas canvas) {
        paint.setColor(drawColor);
        rect.set(getBounds());
        // With a radius of 0 this is a plain rectangle.
        canvas.drawRoundRect(rect, borderRadius, borderRadius, paint);
    }

    /**
     * Ends a draw; with redraw true the drawable asks for another frame.
     */
    public void drawEnd(boolean redraw) {
        // Passing false, as draw does, ends the frame without scheduling another one.
        if (redraw)
            invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        drawBegin();
        defaultDraw(canvas);
        drawEnd(false);
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Pressed or selected both count as active.
        boolean nowActive = false;
        for (int s : state)
            if (s == android.R.attr.state_pressed || s == android.R.attr.state_selected)
                nowActive = true;
        // Returning false when nothing changed avoids a needless redraw.
        if (nowActive == active)
            return false;
        active = nowActive;
        invalidateSelf();
        return true;
    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The layers drawn in order, all with the same bounds.
     */
    public static LayerDrawable layer(Drawable... layers) {
        // LayerDrawable passes state changes on to its layers, so a ButtonDrawable inside it still
        // reacts to presses.
        return new LayerDrawable(layers);
    }

    /**
     * d with a (see-through until pressed) button layer over it.
     */
    public static Drawable layerOnTop(Drawable d) {
        // The button is the last layer, so it is drawn over d.
        return layer(d, new ButtonDrawable());
    }
}
