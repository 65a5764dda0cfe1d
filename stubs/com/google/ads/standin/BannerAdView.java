// Stand-in for the AdMob banner (the ad network): a grey bar reading "Ad", 320x50 dp like a real banner; no network.
package com.google.ads.standin;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class BannerAdView extends TextView {

    public BannerAdView(Context context) {
        super(context);
        float dp = context.getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (320 * dp), (int) (50 * dp)));
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.DKGRAY);
        setGravity(Gravity.CENTER);
        setText("Ad");
    }
}
