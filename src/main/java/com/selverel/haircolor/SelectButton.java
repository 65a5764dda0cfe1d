/*
 * A Button that passes touch events to normal handling only while the touch point lies strictly
 * inside its bounds; events on or past any edge are reported as unhandled.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.Button;

public class SelectButton extends Button {
        
    public SelectButton(Context context) {
        super(context);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event ) {
        if (event.getX() < getWidth() && event.getX() > 0 &&
            event.getY() < getHeight() && event.getY() > 0) {
            return super.onTouchEvent(event);
        }
        else 
            return false;
    }
        
}
