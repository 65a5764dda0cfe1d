package com.selverel.libs.nativelink;

import android.app.Activity;

/**
 * The native link of an activity. The hair engine (com.selverel.haircolor.jni) runs in Java, so
 * there is no native library to load; the handle only ties the link to its activity.
 */
public class JNIHelper {
    final Activity activity;

    private JNIHelper(Activity activity) {
        this.activity = activity;
    }

    public static JNIHelper init(Activity activity) {
        return new JNIHelper(activity);
    }
}
