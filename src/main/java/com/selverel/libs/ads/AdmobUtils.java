/*
 * Fills a container with a banner ad view, looking the container up by view id when needed.
 */
package com.selverel.libs.ads;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.ads.standin.BannerAdView;

public class AdmobUtils {

    /** Puts a banner ad (the stand-in in stubs/) into the container, replacing what it held. */
    public static void setupBannerAd(Activity activity, ViewGroup container, String screenName) {
        // Clearing the container first means calling this again does not stack banners.
        container.removeAllViews();
        container.addView(new BannerAdView(activity));
    }

    public static void setupBannerAd(Activity activity, int containerViewId) {
        // The activity's simple class name is passed as the screen name.
        setupBannerAd(activity, (ViewGroup) activity.findViewById(containerViewId), activity.getClass().getSimpleName());
    }
}
