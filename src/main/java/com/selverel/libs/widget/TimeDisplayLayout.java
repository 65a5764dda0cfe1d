/*
 * A white text view that shows the current time, refreshed by a Runnable that reposts itself. The
 * loop starts on attach and is removed on detach.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.widget.TextView;

import java.util.Date;

/**
 * Shows the current time, updated every second while attached.
 */
public class TimeDisplayLayout extends TextView {
    final Runnable tick = new Runnable() {
        @Override
        public void run() {
            showTime();
            // Reposts itself, so one run on attach keeps the clock ticking until removeCallbacks
            // stops it.
            postDelayed(this, 1000);
        }
    };

    public TimeDisplayLayout(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(24);
        // The time is there from the start, so a panel measuring this view sees its real size.
        showTime();
    }

    void showTime() {
        // getTimeFormat follows the user's 12 or 24 hour setting.
        setText(DateFormat.getTimeFormat(getContext()).format(new Date()));
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        tick.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(tick);
        super.onDetachedFromWindow();
    }
}
