// Stand-in for the Flurry Analytics SDK (com.flurry.android.FlurryAgent): events go to the log, nothing is sent.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    public static void onEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }

    public static void logEvent(String event, Map<String, String> params) {
        Log.i(TAG, event + " " + params);
    }
}
