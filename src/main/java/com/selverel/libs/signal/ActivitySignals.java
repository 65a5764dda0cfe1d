/*
 * Walks a view tree depth-first and registers every view that implements SignalListener with the
 * given SignalManager. registerAll ignores duplicates, so walking the same window again adds no
 * second copy.
 */
package com.selverel.libs.signal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

/**
 * Registers the views that are SignalManager.SignalListeners with an activity's SignalManager.
 */
public class ActivitySignals {
    /** Walks the whole window of the activity. */
    public static void registerAllChildren(SignalActivity activity) {
        registerAllChildren(activity, activity.getSignals(), activity.getWindow().getDecorView());
    }

    /** Walks root and all of its descendants. */
    public static void registerAllChildren(Activity activity, SignalManager signals, View root) {
        // The parent is registered before its children, so signals reach views in pre-order,
        // parents first.
        if (root instanceof SignalManager.SignalListener)
            signals.registerAll((SignalManager.SignalListener) root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            // getChildCount is read again on each pass, so the loop follows the group's current
            // size.
            for (int i = 0; i < group.getChildCount(); i++)
                registerAllChildren(activity, signals, group.getChildAt(i));
        }
    }
}
