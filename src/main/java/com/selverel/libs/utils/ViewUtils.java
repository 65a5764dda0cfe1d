/*
 * Small static View helpers. putData and getData keep a per-view HashMap of string keys in the
 * view's tag, so several values can share one view without a subclass.
 */
package com.selverel.libs.utils;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.HashMap;
import java.util.Map;

/**
 * View helpers.
 */
public class ViewUtils {
    public static void removeFromSuperView(View view) {
        ViewParent parent = view.getParent();
        // A view without a parent, or whose parent is not a ViewGroup, is left alone.
        if (parent instanceof ViewGroup)
            ((ViewGroup) parent).removeView(view);
    }

    public static void wrapContent(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Existing params keep their subclass, such as a layout's own params with weights or
        // margins, and only width and height change; setLayoutParams then asks for a new layout.
        if (params == null)
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        view.setLayoutParams(params);
    }

    /** The activity's content root. */
    public static ViewGroup contentView(Activity activity) {
        // The content root is a ViewGroup on the platform, so the cast holds for an activity with
        // a window.
        return (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /** The value stored on the view under key, or null. */
    public static Object getData(View view, String key) {
        Object tag = view.getTag();
        // A null tag, a tag of another type, or a missing key gives null.
        return tag instanceof HashMap ? ((HashMap<?, ?>) tag).get(key) : null;
    }

    /**
     * Stores the value on the view itself (its tag holds the key/value map), so it lives as long as
     * the view. A tag that is not such a map is replaced.
     */
    @SuppressWarnings("unchecked")
    public static void putData(View view, String key, Object value) {
        Object tag = view.getTag();
        // Example: putData(v, "a", 1) and then putData(v, "b", 2) leave the tag map {a=1, b=2};
        // setting the same map again is harmless.
        Map<String, Object> data = tag instanceof HashMap ? (Map<String, Object>) tag : new HashMap<String, Object>();
        data.put(key, value);
        view.setTag(data);
    }
}
