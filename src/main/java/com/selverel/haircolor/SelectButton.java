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
        if (event.getX() < getRight() && event.getX() > getLeft() &&
            event.getY() > getBottom() && event.getY() < getTop()) {
            return true;
        }
        else 
            return false;
    }
        
}
