/*
 * Fills its arc outline with one solid colour. segments of 0 is raised to 2 by setupPath, so each
 * arc edge joins only its end points. setColor takes effect at the next draw.
 */
package com.selverel.libs.widget.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class ColorDrawable extends ArcDrawable {
    Paint paint = new Paint();
    Path path = new Path();
    int segments = 0;
    static Matrix tmpMatrix = new Matrix();

    int color;

    @Override
    public void onArcBoundsChange() {
        path.rewind();
        getArcBounds().setupPath(path,segments);
    }

    @Override
    public void draw(Canvas canvas) {
        paint.setColor(color);
        paint.setAntiAlias(true);
        canvas.drawPath(path,paint);
    }

    public void setColor(int c) {
        color = c;
    }
}
