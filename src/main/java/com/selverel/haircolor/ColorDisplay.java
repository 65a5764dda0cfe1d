/*
 * A view that shows one colour as its whole background, set through setColor, with nothing drawn
 * over it.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The swatch of the custom-colour panel: filled with the colour exactly as given.
 */
public class ColorDisplay extends View {

    public ColorDisplay(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        setBackgroundColor(color);
    }
}
