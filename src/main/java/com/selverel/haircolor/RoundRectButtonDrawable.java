/*
 * Gives buttons a rounded-rectangle background. Each drawable fixes its base and target colours
 * and a corner radius, then draws the inherited background followed by a light blue 2-pixel
 * outline inset from the bounds. convertButtons walks a view tree depth first, giving every Button
 * its own new drawable and white text.
 */
package com.selverel.haircolor;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.selverel.libs.drawable.ButtonDrawable;
import com.selverel.utils.DeviceInfo;

public class RoundRectButtonDrawable extends ButtonDrawable {
   
    RectF rect = new RectF();
    Paint paint = new Paint();
        
    public RoundRectButtonDrawable() {
        baseColor = 0xff111111;
        toColor = 0xff334455;
        // The radius is a tenth of DeviceInfo.ppc(), rounded, with a floor of 5. For example, a
        // reading of 120 gives 12, while a reading of 40 gives 4, which is raised to 5.
        int rad = (int)Math.round(0.1*DeviceInfo.ppc());
        if (rad <= 5)
            rad = 5;
        setBorderRadius(rad);
    }
        
    @Override
    public void draw(Canvas canvas) {
        drawBegin();
        int radius = getBorderRadius();
        defaultDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffaabbff);
        paint.setStrokeWidth(2);
        rect.set(getBounds());
        rect.top += 2;
        rect.bottom -= 2;
        rect.left += 2;
        rect.right -= 2;
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setStyle(Paint.Style.FILL);
        drawEnd(false);
    }
        
    public static void convertButtons(ViewGroup start) {
        for (int i = 0; i < start.getChildCount(); i++) {
            View subView = start.getChildAt(i);
            if (subView instanceof Button) {
                subView.setBackgroundDrawable(new RoundRectButtonDrawable());
                ((Button) subView).setTextColor(Color.WHITE);
            }
            if (subView instanceof ViewGroup)
                convertButtons((ViewGroup) subView);
        }
    }
        
}
