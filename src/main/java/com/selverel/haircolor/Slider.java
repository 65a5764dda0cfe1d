/*
 * Vertical slider drawn as a grey track, a blue fill from the handle down to the bottom, and a
 * white circular handle at currentY. Dragging moves the handle by the finger's offset from where
 * the touch began, clamped to the track. setDimensions must be called before use, since width and
 * height start at zero and drive both the drawing and getSaturation.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

public class Slider extends View {

    private static final String TAG = "slider";
        
    float height = 0.f;
    float width = 0.f;
    float radius = 20.f;
    float currentY = 0.f;
    boolean onSlider = false;
    int TOLERANCE = 20;
    int XTOLERANCE = 35;
    RectF viewPosition;
    boolean isChanged = false;
        
    float origPos = 0.f;
    float fingerPos = 0.f;
        
    public Slider(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
        
    /**
     * Returns 1 with the handle at the top and 0 at the bottom; for example, height 200 and
     * currentY 50 give 0.75. While height is still 0, the float division yields NaN.
     */
    public float getSaturation() {
        return (height - currentY)/height;
    }
        
    public void setDimensions(float width, float height) {
        this.height = height;
        this.width = width;
        // Half the width as radius makes the handle span the full width, while the track covers
        // only the middle half.
        radius = width/2;
        invalidate();
    }
        
    @Override
    public void onDraw(Canvas canvas) {
        // layer order: grey track, blue fill below the handle, white handle
        Paint paint = new Paint();
        paint.setColor(Color.LTGRAY);
        canvas.drawRoundRect(new RectF(width/4,                    0,
                                       width*3/4,    height), 5, 5, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRoundRect(new RectF(width/4,           currentY,
                                       width*3/4,    height), 5, 5, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(width/2, currentY, radius, paint);
    }

    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        float viewY = y;
        float viewX = x;
        Log.d(TAG, "sliderposition: x = " + x + ", y = " + y + ", viewY = " + 
              viewY + "viewX = " + viewX + ", height = " + height);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            if (viewX > 0 && viewX < getWidth() && viewY > 0 && viewY <
                getHeight()) {
                Log.d(TAG, "sliderposition: down");
                onSlider = true;
                fingerPos = viewY;
                origPos = currentY;
            }
            break;
                
        case MotionEvent.ACTION_MOVE:
            if (onSlider) {
                isChanged = true;
                // Relative drag keeps the handle's offset from the finger, so touching away from
                // the handle does not make it jump. For example, origPos 50 with a touch at 80 and
                // a move to 120 gives 90.
                currentY = viewY - fingerPos + origPos;
                if (currentY < 0) currentY = 0;
                if (currentY > height) currentY = height;
                this.invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            this.onSlider = false;
            break;
        }            
        return true;
    }

}
