/*
 * Holds a grid whose children must all be deletable views, and registers itself as each child's
 * delete listener. On a delete it shifts every later child back one cell, removes the clicked
 * child and reports its id to its own delegate. The showDelete flag records the last state pushed
 * to the children.
 */
package com.selverel.haircolor.activities.modelselectoractivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridLayout;

import com.selverel.haircolor.activities.modelselectoractivity.interfaces.DeletableView;
import com.selverel.haircolor.activities.modelselectoractivity.interfaces.DeletableViewDelegate;

public class DeletableGridLayout extends GridLayout implements DeletableViewDelegate {
    public static final String TAG = DeletableGridLayout.class.getSimpleName();
    Delegate mDelegate;
    Boolean showDelete = false;

    public DeletableGridLayout(Context context) {
        super(context);
    }

    public DeletableGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only this one-argument overload enforces the check and wires the delegate.
     */
    @Override public void addView(View child) {
        if (!(child instanceof DeletableView))
            throw new RuntimeException("View must be deletable");
        super.addView(child);
        ((DeletableView)child).setDelegate(this);
    }

    public void showDelete(boolean show) {
        showDelete = show;
        for (int i = 0; i < getChildCount(); i++) {
            DeletableView view = (DeletableView) getChildAt(i);
            if (show) {
                view.showDelete();
            } else {
                view.dismissDelete();
            }
        }
    }

    public void setDelegate(Delegate d) {
        mDelegate = d;
    }

    @Override
    public void onDelete(View self, Object id) {
        Integer childViewIndex = indexOfChild(self);
        int columnCount = getColumnCount();

        // New positions come from child indices, not from current specs: with 4 columns, index 4
        // (row 1, column 0) moves to row 0, column 3, and index 6 moves to row 1, column 1.
        for (int i = childViewIndex + 1; i < getChildCount(); i++) {
            int originalRow = i / columnCount;
            int originalColumn = i % columnCount;

            int newRow = originalRow;
            int newColumn = originalColumn - 1;
            if (newColumn < 0) {
                newColumn += columnCount;
                newRow--;
            }

            View child = getChildAt(i);
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            params.columnSpec = GridLayout.spec(newColumn);
            params.rowSpec = GridLayout.spec(newRow);
            child.setLayoutParams(params);
        }

        // Removal comes after the loop because the loop's indices count the deleted child as still
        // in place.
        removeView(self);
        if (mDelegate != null)
            mDelegate.onItemDelete(id);
    }

    public static interface Delegate {
        public void onItemDelete(Object id);
    }
}
