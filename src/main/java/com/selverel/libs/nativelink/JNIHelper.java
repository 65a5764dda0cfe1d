/*
 * init returns a new, empty JNIHelper on every call.
 */
package com.selverel.libs.nativelink;

import android.app.Activity;

/**
 * The native link of an activity. The hair engine (com.selverel.haircolor.jni) runs in Java, so
 * there is no native library to load, and the handle holds nothing.
 */
public class JNIHelper {

    public static JNIHelper init(Activity activity) {
        return new JNIHelper();
    }
}
