package com.selverel.libs.widget.wheelmenu;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

//basically, we need to define a drawable which behaves as a view
//to do this, we define a standard frame for drawing an arc with rotations and translations pre-applied
public class ArcDrawable extends Drawable {
    /**
     * Tolerance for isEqual. Changes smaller than this do not trigger onArcBoundsChange.
     */
    public static double epsilon = 0.0001;

    /**
     * Unlike the four-value overload, this always notifies.
     */
    public void setArcBounds(ArcRect bound) {
        this.arcBound.set(bound);
        onArcBoundsChange();
    }

    public boolean isEqual(double a, double b) {
        return Math.abs(a-b)<epsilon;
    }

    //sets the bounds of the arc. this will hold data in the frame of reference of the drawable without rotation
    //only notifies onArcBoundsChange when the bounds actually change
    public void setArcBounds(double startAngle, double endAngle, double rStart, double rEnd) {
        if (!isEqual(startAngle,arcBound.angleStart) || !isEqual(endAngle,arcBound.angleEnd) || !isEqual(rStart,arcBound.rStart) || !isEqual(rEnd,arcBound.rEnd)) {
            this.arcBound.set(startAngle, endAngle, rStart, rEnd);
            onArcBoundsChange();
        }
    }

    //returns the bound which describes how this draw item would like to draw
    public ArcRect getArcBounds() {
        // Returns the live instance. Changing its fields directly does not call onArcBoundsChange.
        return arcBound;
    }

    @Override
    public void draw(Canvas canvas) {
        //do drawing here
    }

    //called when the drawing is resized.
    //setArcBounds causes this to be called
    public void onArcBoundsChange() {

    }

    @Override
    public void setAlpha(int alpha) {
        //do nothing...
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        //do nothing
    }

    @Override
    public int getOpacity() {
        // Translucent because subclasses paint only inside the arc.
        return PixelFormat.TRANSLUCENT;
    }

    final ArcRect arcBound = new ArcRect();
}
