/*
 * Static helpers for looking up views by id and for marking a view as a library widget with a
 * keyed tag.
 */
package com.selverel.libs.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.haircolor.R;

public class WidgetManager {

    public static View findViewById(Activity activity, int id) {
        return activity.findViewById(id);
    }

    /**
     * Looks among the descendants of root only: a widget may share its id with a view it inflates
     * (BeforeAfterPolar and its image are both beforeAfter).
     */
    public static View findViewById(View root, int id) {
        // A plain view has no descendants, so there is nothing to find.
        if (!(root instanceof ViewGroup))
            return null;
        ViewGroup group = (ViewGroup) root;
        for (int i = 0; i < group.getChildCount(); ++i) {
            // Searching each child rather than root skips root itself. The first child whose
            // subtree holds the id wins.
            View v = group.getChildAt(i).findViewById(id);
            if (v != null)
                return v;
        }
        return null;
    }

    /**
     * Marks v as a library widget (tag widgetManager_widget).
     */
    public static void makeWidget(View v) {
        // setTag with a key needs a resource id, hence R.id.widgetManager_widget.
        v.setTag(R.id.widgetManager_widget, Boolean.TRUE);
    }
}
