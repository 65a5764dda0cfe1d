/*
 * Links a set of ScrollZoomViews, with this object as the matrix listener of each. When one view
 * reports a new inner matrix, the same matrix is pushed to every other view. The updating flag
 * breaks the loop of the reports that those pushes cause.
 */
package com.selverel.libs.helper;

import android.graphics.Matrix;

import com.selverel.libs.widget.ScrollZoomView;

import java.util.ArrayList;

/**
 * Keeps the inner transform matrices of all added views identical: whenever one of them changes,
 * the others are given the same matrix.
 */
public class SynchMatrixListener implements ScrollZoomView.OnMatrixChangedListener {

    /**
     * Views in the order they were added; add sets this object as the view's matrix listener.
     */
    final ArrayList<ScrollZoomView> views = new ArrayList<ScrollZoomView>();
    boolean updating = false;

    public void add(ScrollZoomView view) {
        views.add(view);
        view.setOnMatrixChangedListener(this);
    }

    /** Caps the zoom of every added view. */
    public void setMaxZoom(float zoom) {
        for (ScrollZoomView v : views)
            v.setMaxZoom(zoom);
    }

    @Override
    public void onMatrixChanged(ScrollZoomView view, Matrix m) {
        // the views being updated report back; those reports are not passed on again
        if (updating)
            return;
        // The finally block clears the flag even if a view throws; otherwise every later change
        // would be ignored.
        updating = true;
        try {
            for (ScrollZoomView v : views) {
                // The view that reported the change already holds m.
                if (v != view)
                    v.setInnerTransformMatrix(m);
            }
        } finally {
            updating = false;
        }
    }
}
