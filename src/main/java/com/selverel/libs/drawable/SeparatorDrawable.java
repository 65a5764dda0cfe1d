/*
 * Draws count - 1 separator lines that split the bounds into count equal items. The bar's
 * orientation is worked out again on every draw from the current bounds, so the same drawable
 * works on a horizontal or a vertical bar. Each line runs across the bar and is centred in its
 * thickness. setColor and setHeight store their value in the shared Paint or fields and ask for a
 * redraw.
 */
package com.selverel.libs.drawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.selverel.utils.DeviceInfo;

/**
 * Bar background: lines between itemCount equal items, across the bar (a bar wider than high
 * lays its items out horizontally).
 */
public class SeparatorDrawable extends Drawable {
    /**
     * Number of items, not of lines; with a count of 1 or less the loop in draw never runs and
     * nothing is drawn.
     */
    final int count;
    double height = 1;
    boolean relative = true;
    final Paint paint = new Paint();

    public SeparatorDrawable(int itemCount) {
        count = itemCount;
        paint.setStrokeWidth(DeviceInfo.dpToPixels(1));
    }

    public void setColor(int argb) {
        paint.setColor(argb);
        invalidateSelf();
    }

    /**
     * Line length: a fraction of the bar's thickness when relative, else pixels.
     */
    public void setHeight(double height, boolean relative) {
        this.height = height;
        this.relative = relative;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        // Square bounds count as horizontal, so their lines are vertical.
        boolean horizontal = b.width() >= b.height();
        float thick = horizontal ? b.height() : b.width();
        // Example: bounds 300x60, height 0.5, relative: thick = 60, len = 30, start = 15, so each
        // line runs from top + 15 to top + 45.
        float len = (float) (relative ? height * thick : height);
        float start = (thick - len) / 2;
        for (int i = 1; i < count; ++i) {
            if (horizontal) {
                // Example: count 3 and width 300 put lines at left + 100 and left + 200; the float
                // division keeps fractional positions.
                float x = b.left + b.width() * i / (float) count;
                canvas.drawLine(x, b.top + start, x, b.top + start + len, paint);
            } else {
                float y = b.top + b.height() * i / (float) count;
                canvas.drawLine(b.left + start, y, b.left + start + len, y, paint);
            }
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
