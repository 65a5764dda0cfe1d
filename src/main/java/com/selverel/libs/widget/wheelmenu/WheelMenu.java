/*
 * Draws a menu as a quarter ring around the view's bottom-right corner and maps touches back to
 * options by angle. Every option gets the same segment angle: the whole arc divided by the option
 * count, or by segmentsPerArc. rotation shifts all segments, and clampRotation keeps only the
 * overflow reachable. onDraw gives each option its arc and its pressed or selected state.
 * onTouchEvent turns a tap into setSelectedIndex and a drag into rotation. setOptions resets
 * selection and rotation, so options must be set before one is chosen.
 */
package com.selverel.libs.widget.wheelmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * A ring of options (text labels or ArcDrawables) drawn as arc segments from the start radius out
 * to the view's edge. The centre is the view's bottom-right corner, where MultiWheelMenu stacks its
 * wheels, and the visible arc is the quarter from pointing left (angle π) to pointing up (3π/2);
 * option 0 lies at the left. A tap on an option selects it and tells the listener; with more
 * options than fit, a rotatable ring is dragged round to reach them.
 */
public class WheelMenu extends View {
    public interface OnClickListener {
        void onClick(WheelMenu menu, int index, Object param);
    }

    /**
     * Screen y grows downwards, so from the corner angle π points left and 3π/2 points up.
     */
    static final double ARC_START = Math.PI, ARC = Math.PI / 2;
    static final int[] PRESSED = {android.R.attr.state_pressed}, SELECTED = {android.R.attr.state_selected},
            NONE = {};

    String[] labels;
    ArcDrawable[] drawables;
    Object[] params;
    /**
     * A segmentsPerArc of 0 fits all options into the arc. selected and pressed are -1 when there
     * is none.
     */
    int count, startRadius, segmentsPerArc, selected = -1, pressed = -1;
    boolean rotatable = true, highlightSelected = true, dragging;
    /** Angle the ring is turned by, from -(overflow) to 0. */
    double rotation, lastAngle;
    OnClickListener listener;
    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Path path = new Path();
    final ArcRect arc = new ArcRect();

    public WheelMenu(Context context) {
        super(context);
    }

    public void setStartRadius(int radius) {
        if (radius != startRadius) {
            startRadius = radius;
            invalidate();
        }
    }

    public void setTextOptions(String[] labels, Object[] params) {
        setOptions(labels, null, params, labels.length);
    }

    /**
     * Each drawable gets the arc bounds of its option and the pressed or selected state.
     */
    public void setDrawableOptions(ArcDrawable[] drawables, Object[] params) {
        setOptions(null, drawables, params, drawables.length);
    }

    void setOptions(String[] labels, ArcDrawable[] drawables, Object[] params, int count) {
        this.labels = labels;
        this.drawables = drawables;
        this.params = params;
        this.count = count;
        // Old indices may not exist in the new list, so both are cleared.
        selected = pressed = -1;
        rotation = 0;
        invalidate();
    }

    /**
     * Spreads all options over the visible arc.
     */
    public void fitArc() {
        segmentsPerArc = 0;
        rotation = 0;
        invalidate();
    }

    /**
     * Gives each option 1/n of the visible arc.
     */
    public void setArcLengthForSegments(int n) {
        segmentsPerArc = n;
        rotation = clampRotation(rotation);
        invalidate();
    }

    public void setRotatable(boolean rotatable) {
        this.rotatable = rotatable;
    }

    public void setHightlightSelected(boolean highlight) {
        highlightSelected = highlight;
        invalidate();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    public int getClickedIndex() {
        return selected;
    }

    /**
     * Selects an option and tells the listener, as a tap does; -1 clears the selection silently.
     */
    public void setSelectedIndex(int index) {
        selected = index;
        invalidate();
        // Only valid indices notify the listener. When params is null, the listener gets null.
        if (index >= 0 && index < count && listener != null)
            listener.onClick(this, index, params == null ? null : params[index]);
    }

    double segment() {
        // The max with 1 avoids dividing by zero when there are no options.
        return ARC / (segmentsPerArc > 0 ? segmentsPerArc : Math.max(count, 1));
    }

    double outerRadius() {
        // The ring reaches from the corner to the nearer view edge.
        return Math.min(getWidth(), getHeight());
    }

    double clampRotation(double r) {
        // Example: 6 options at 4 per arc give segments of π/8 and ARC − 6π/8 = −π/4, so rotation
        // stays in [−π/4, 0]. When all options fit, the bound is 0 and the ring cannot turn.
        return Math.max(Math.min(0, ARC - count * segment()), Math.min(0, r));
    }

    /** The option at an angle round the centre, or -1. */
    int indexAt(double angle) {
        if (angle < ARC_START || angle > ARC_START + ARC)
            return -1;
        // rotation is at most 0 and angle at least ARC_START, so i is never negative. A negative
        // rotation brings later options into view.
        int i = (int) Math.floor((angle - ARC_START - rotation) / segment());
        return i < count ? i : -1;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double seg = segment(), outer = outerRadius();
        canvas.save();
        canvas.translate(getWidth(), getHeight());
        for (int i = 0; i < count; ++i) {
            double a0 = ARC_START + rotation + i * seg;
            // Skips options whose segment lies wholly outside the visible quarter.
            if (a0 + seg < ARC_START || a0 > ARC_START + ARC)
                continue;
            if (drawables != null) {
                ArcDrawable d = drawables[i];
                d.setArcBounds(a0, a0 + seg, startRadius, outer);
                // Pressed takes precedence over selected.
                d.setState(i == pressed ? PRESSED : i == selected && highlightSelected ? SELECTED : NONE);
                d.draw(canvas);
            } else {
                drawLabel(canvas, i, a0, seg, outer);
            }
        }
        canvas.restore();
    }

    void drawLabel(Canvas canvas, int i, double a0, double seg, double outer) {
        arc.set(a0, a0 + seg, startRadius, outer);
        path.rewind();
        arc.setupPath(path, 16);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(i == pressed ? 0xcc6699ff : i == selected && highlightSelected ? 0xcc3366cc : 0xaa222222);
        canvas.drawPath(path, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(0x88ffffff);
        canvas.drawPath(path, paint);
        // The label runs along the radius through the middle of the segment.
        double mid = a0 + seg / 2, r = (startRadius + outer) / 2;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(100);
        // The text is measured at size 100 and scaled to fill 80% of the ring's thickness, but
        // kept below half the arc length at the middle radius. A 200-pixel ring with text 400
        // pixels wide at size 100 gives size 40.
        float size = (float) Math.min(100 * (outer - startRadius) * .8 / paint.measureText(labels[i]), r * seg * .5);
        paint.setTextSize(size);
        canvas.save();
        canvas.translate((float) (r * Math.cos(mid)), (float) (r * Math.sin(mid)));
        // Turns the baseline to lie along the radius. At the leftmost direction (mid = π) the text
        // is horizontal.
        canvas.rotate((float) Math.toDegrees(mid - Math.PI));
        // size / 3 lowers the baseline so the text sits roughly centred on the radius.
        canvas.drawText(labels[i], 0, size / 3, paint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double dx = event.getX() - getWidth(), dy = event.getY() - getHeight();
        // indexAt works between π and 3π/2, so the result of atan2 goes through
        // ArcRect.normalizeAngle first.
        double r = Math.hypot(dx, dy), angle = ArcRect.normalizeAngle(Math.atan2(dy, dx));
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            // Touches off the ring go on to the views below (the next wheel, the photo).
            if (r < startRadius || r > outerRadius() || indexAt(angle) < 0)
                return false;
            pressed = indexAt(angle);
            lastAngle = angle;
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (rotatable && (dragging
                    || Math.abs(angle - lastAngle) * r > ViewConfiguration.get(getContext()).getScaledTouchSlop())) {
                dragging = true;
                pressed = -1;
                rotation = clampRotation(rotation + angle - lastAngle);
                lastAngle = angle;
            }
            break;
        case MotionEvent.ACTION_UP:
            int index = pressed;
            pressed = -1;
            // A tap selects only if it was not dragged and is released over the same option it
            // pressed.
            if (!dragging && index >= 0 && index == indexAt(angle))
                setSelectedIndex(index);
            break;
        case MotionEvent.ACTION_CANCEL:
            pressed = -1;
            break;
        }
        // Returns true for every later event, so this view keeps the gesture it accepted on down.
        invalidate();
        return true;
    }
}
