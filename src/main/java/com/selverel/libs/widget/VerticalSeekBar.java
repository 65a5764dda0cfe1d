/*
 * Turns the platform SeekBar on its side. Measure and size are swapped, so the superclass lays out
 * a horizontal bar whose length is this view's height, and onDraw rotates the canvas to stand it
 * up. Touches are handled here instead of by the superclass, so the listener is kept to send the
 * start and stop tracking calls.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar drawn and touched vertically: the top is max, the bottom 0.
 */
public class VerticalSeekBar extends SeekBar {
    OnSeekBarChangeListener listener;

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The superclass sees the height as its width, so the track spans the full height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        // Swaps back the size the superclass measured for the rotated layout.
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Together these two steps map the superclass's x to h − x on screen, so progress 0 draws
        // at the bottom and max at the top.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
        // Kept here because touches bypass the superclass, which would otherwise make the tracking
        // calls.
        listener = l;
        super.setOnSeekBarChangeListener(l);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN && listener != null)
            listener.onStartTrackingTouch(this);
        // Example: height 400, a touch at y 100 and max 100 give 1 − 0.25 = 0.75, so progress is
        // 75. A cancel keeps the last progress.
        if (action != MotionEvent.ACTION_CANCEL)
            setPercentOfMax(1 - event.getY() / getHeight());
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && listener != null)
            listener.onStopTrackingTouch(this);
        return true;
    }

    /**
     * progress / max, in [0, 1].
     */
    public double getPercentOfMax() {
        // A max of 0 returns 0 rather than dividing by zero.
        return getMax() == 0 ? 0 : getProgress() / (double) getMax();
    }

    public void setPercentOfMax(double percent) {
        setProgress((int) Math.round(percent * getMax()));
        // Places the thumb again in the rotated frame.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
