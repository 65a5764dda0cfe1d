/*
 * A panel that floats over a host view. attach finds a FrameLayout or RelativeLayout ancestor and
 * adds the panel there with the stored size. setSize, wrapContent and fixSize change that size,
 * updating the live layout params when attached. center then computes the host's offset inside
 * that ancestor and sets margins that put the panel in the middle of the host, so it needs attach
 * and a laid-out host first.
 */
package com.selverel.layout;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.selverel.libs.utils.ViewUtils;

/**
 * A floating panel shown over a host view: attach adds it to the activity content (when that is
 * the host) or to the nearest FrameLayout or RelativeLayout above the host; center places it in
 * the middle of the host.
 */
public class ScreenInfoLayout extends FrameLayout {
    /**
     * Set by attach; center uses it as the view to centre on.
     */
    View host;
    /**
     * Kept so that a size set before attach is applied when attach adds the panel.
     */
    int width = LayoutParams.WRAP_CONTENT, height = LayoutParams.WRAP_CONTENT;

    public ScreenInfoLayout(Context context) {
        super(context);
    }

    public void attach(View host) {
        this.host = host;
        // When the host is the activity content view, the panel goes into it; otherwise the search
        // starts at the host's parent.
        ViewGroup parent = host.getId() == android.R.id.content ? (ViewGroup) host : (ViewGroup) host.getParent();
        // Climbs until a layout whose params have margins, which center needs.
        while (!(parent instanceof FrameLayout || parent instanceof RelativeLayout))
            parent = (ViewGroup) parent.getParent();
        // Attaching again to the same container does nothing, so the panel is not removed and
        // added back.
        if (getParent() == parent)
            return;
        ViewUtils.removeFromSuperView(this);
        parent.addView(this, width, height);
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
        // Null before the first attach, when only the stored size changes.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = w;
            params.height = h;
            setLayoutParams(params);
        }
    }

    public void wrapContent() {
        setSize(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * Keeps the size the content has now.
     */
    public void fixSize() {
        // UNSPECIFIED lets the content take its natural size, which then becomes a fixed size.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(spec, spec);
        setSize(getMeasuredWidth(), getMeasuredHeight());
    }

    public void center() {
        if (host == null || getParent() == null)
            return;
        int x = 0, y = 0;
        // Adds the left and top offsets from the host up to the panel's parent, giving the host's
        // position in that parent.
        for (View v = host; v != getParent(); v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        // Before the first layout the width is 0, so the measured size is used instead.
        int w = getWidth() > 0 ? getWidth() : getMeasuredWidth();
        int h = getHeight() > 0 ? getHeight() : getMeasuredHeight();
        MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
        // A host at x = 40 that is 300 wide, with a panel 100 wide, gives a margin of 40 + 100 =
        // 140.
        params.leftMargin = x + (host.getWidth() - w) / 2;
        params.topMargin = y + (host.getHeight() - h) / 2;
        setLayoutParams(params);
    }
}
