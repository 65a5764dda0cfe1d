/*
 * Sends usage events to Flurry through FlurryAgent, one static method per event; activityStarted
 * passes the activity name under the parameter key "All", and the other methods log a bare event
 * name.
 */
package com.selverel.haircolor.flurry;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryTracking {

	public static void activityStarted(String activity) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("All", activity);
		FlurryAgent.logEvent("Activity Started", params);
	}

	public static void mirrowShown() {
		FlurryAgent.logEvent("mirrow_shown");
	}

	public static void polarClicked() {
		FlurryAgent.logEvent("polar_clicked");
	}

	public static void addOnAdded() {
		FlurryAgent.logEvent("addon_added");
	}
}
