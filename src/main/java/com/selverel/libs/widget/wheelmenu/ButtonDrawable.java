/*
 * Fills the arc outline with the colour chosen by a nested general-purpose ButtonDrawable. The
 * nested drawable receives this drawable's state changes and reports its redraw and scheduling
 * requests back through callback. The outline is rebuilt only when the arc bounds change, and each
 * arc edge has eight points.
 */
package com.selverel.libs.widget.wheelmenu;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;

public class ButtonDrawable extends ArcDrawable {
    com.selverel.libs.drawable.ButtonDrawable buttonDrawable = new com.selverel.libs.drawable.ButtonDrawable();

    Path path = new Path();
    int segments = 8;
    Paint paint = new Paint();

    public ButtonDrawable() {
        // Field initializers run before this body, so callback is already set here even though it
        // is declared lower down.
        buttonDrawable.setCallback(callback);
    }

    @Override
    public void onArcBoundsChange() {
        // rewind clears the old outline; otherwise the new bounds would be appended to it.
        path.rewind();

        getArcBounds().setupPath(path, segments);
    }

    @Override
    public void draw(Canvas canvas) {
        buttonDrawable.drawBegin();
        // The colour is read between drawBegin and drawEnd, the order the nested drawable's calls
        // are made in.
        paint.setColor(buttonDrawable.getDrawColor());
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
        buttonDrawable.drawEnd(false);
    }

    public void setBaseColor(int color) {
        buttonDrawable.baseColor = color;
    }

    public void setToColor(int color) {
        this.buttonDrawable.toColor = color;
    }

    /**
     * Forwards the nested drawable's requests to this drawable's own callback, so its redraws
     * reach the host view.
     */
    Callback callback = new Callback() {
        @Override
        public void invalidateDrawable(Drawable drawable) {
            ButtonDrawable.this.invalidateSelf();
        }

        @Override
        public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
            ButtonDrawable.this.scheduleSelf(runnable,when);
        }

        @Override
        public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
            ButtonDrawable.this.unscheduleSelf(runnable);
        }
    };

    @Override
    public boolean onStateChange(int[] state) {
        // The returned flag tells Drawable whether the state change needs a redraw.
        return buttonDrawable.setState(state);
    }
}
