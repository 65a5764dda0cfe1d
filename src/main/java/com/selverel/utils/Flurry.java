/*
 * Sends a single event through FlurryAgent, carrying the key in its parameter map under "apiKey".
 */
package com.selverel.utils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/** Starts the analytics session. */
public class Flurry {
    /** Hands the key on to the analytics agent with a "session start" event. */
    public static void init(String apiKey) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("apiKey", apiKey);
        FlurryAgent.logEvent("session start", params);
    }
}
