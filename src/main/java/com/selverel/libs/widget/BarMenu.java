/*
 * A LinearLayout whose BarButton children each get weight 1 and zero length along the bar, so they
 * share its length equally. Orientation changes rebuild the children's params and reapply the edge
 * padding. The text size and edge padding are kept in fields so that later items and later
 * orientations pick them up.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.selverel.utils.BitmapUtils;

import java.io.IOException;

/**
 * A toolbar of icon-and-label buttons sharing its length equally. Each item carries an id that
 * barPressed hands back; items are indexed in the order they were added.
 */
public class BarMenu extends LinearLayout {
    public interface BarMenuClicked {
        void barPressed(BarMenu barMenu, BarButton button, Object id);
    }

    public BarMenuClicked delegate;
    /**
     * Label size in sp, applied to each item as it is added.
     */
    int textSize = 12;
    /**
     * Zero means no edge padding has been set, so setOrientation leaves the padding alone.
     */
    int edgePadding;

    public BarMenu(Context context) {
        super(context);
    }

    public BarMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addItem(String iconUri, String label, Object id) throws IOException {
        // An IOException from decoding propagates and no button is added.
        BitmapDrawable icon = new BitmapDrawable(getResources(), BitmapUtils.decode(iconUri, null, 128));
        BarButton button = new BarButton(getContext(), this, id, icon, label);
        button.setTextSize(textSize);
        addView(button, itemParams());
    }

    LayoutParams itemParams() {
        // Example: four items on a 400px horizontal bar with no padding get 100px each.
        return getOrientation() == HORIZONTAL ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                : new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
    }

    @Override
    public void setOrientation(int orientation) {
        super.setOrientation(orientation);
        // Params are rebuilt for the new orientation, because the zero side has to move to the new
        // main axis.
        for (int i = 0; i < getChildCount(); ++i)
            getChildAt(i).setLayoutParams(itemParams());
        // Moves the edge padding to the ends of the new main axis.
        if (edgePadding != 0)
            setEdgePadding(edgePadding);
    }

    /**
     * The bar thickness its items need: their tallest natural height (or widest width when
     * vertical) plus the bar's padding across.
     */
    public int getGoodSmallEdgeSize() {
        boolean horizontal = getOrientation() == HORIZONTAL;
        // UNSPECIFIED lets each child report its natural size. Example: items 60 and 72px high
        // with 4px top and bottom padding give 80.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int size = 0;
        for (int i = 0; i < getChildCount(); ++i) {
            View child = getChildAt(i);
            child.measure(spec, spec);
            size = Math.max(size, horizontal ? child.getMeasuredHeight() : child.getMeasuredWidth());
        }
        return size + (horizontal ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight());
    }

    /**
     * Label size in sp, for the items there are and those added later.
     */
    public void setTextSize(int size) {
        textSize = size;
        for (int i = 0; i < getChildCount(); ++i)
            ((BarButton) getChildAt(i)).setTextSize(size);
    }

    /**
     * Padding in px at both ends of the bar.
     */
    public void setEdgePadding(int px) {
        edgePadding = px;
        // Also sets the padding across the bar to 0, replacing any padding there.
        if (getOrientation() == HORIZONTAL)
            setPadding(px, 0, px, 0);
        else
            setPadding(0, px, 0, px);
    }

    public int getItemCount() {
        return getChildCount();
    }

    public void setAllItemsEnabled(boolean enabled) {
        for (int i = 0; i < getChildCount(); ++i)
            getChildAt(i).setEnabled(enabled);
    }

    public void setItemEnabled(int index, boolean enabled) {
        // index follows add order; an index out of range makes getChildAt return null and this
        // throws.
        getChildAt(index).setEnabled(enabled);
    }

    public BarButton getButton(Object id) {
        for (int i = 0; i < getChildCount(); ++i) {
            BarButton button = (BarButton) getChildAt(i);
            // The first matching item wins if ids repeat.
            if (button.id.equals(id))
                return button;
        }
        // null when no item has this id.
        return null;
    }
}
