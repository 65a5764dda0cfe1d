/*
 * Builds a white instant-photo frame bitmap sized from the content and hands it to addItem. The
 * frame's transparent window lets the picture below show through.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;

/**
 * The instant photo layer: each add() puts a white instant-photo frame over the middle of the
 * picture, whose window shows the photo underneath. The frames move like AddonView stickers.
 */
public class PhotosDisplay extends AddonView {

    public PhotosDisplay(Context context) {
        super(context);
    }

    /** Adds one instant photo frame: a white border, wider at the bottom, around a clear square. */
    public void add() {
        // Example: 1200×900 content gives h = 450, w = 375 and border = 31, so the window is the
        // square from 31 to 344 and the bottom strip is 106 pixels tall.
        int h = Math.min(contentWidth, contentHeight) / 2;
        int w = h * 5 / 6, border = w / 12;
        Bitmap frame = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(frame);
        c.drawColor(Color.WHITE);
        Paint p = new Paint();
        p.setColor(Color.LTGRAY);
        p.setStyle(Paint.Style.STROKE);
        // This 1-pixel grey outline survives the clear below, which only touches the inner square.
        c.drawRect(0, 0, w - 1, h - 1, p);
        c.clipRect(border, border, w - border, w - border);
        // CLEAR inside the clip makes the window fully transparent rather than painting over it.
        c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        addItem(frame);
    }
}
