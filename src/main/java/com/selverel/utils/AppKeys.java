/*
 * Holds static state that the other utilities read. appContext is null until initACRA runs, so
 * DeviceInfo, BitmapUtils and DialogUtils must not be used before then. The key fields are plain
 * public fields on one shared instance and are not filled here.
 */
package com.selverel.utils;

import android.app.Application;
import android.content.Context;

import org.acra.ACRA;

/** The app-wide holder of the API keys and of the application Context; also starts ACRA. */
public class AppKeys {
    static final AppKeys shared = new AppKeys();

    /** The application Context; set by initACRA, the first thing the application's onCreate calls. */
    public static Context appContext;

    public String facebookAppId;
    public String flurryId;
    public String[] admobBannerIds;

    public static AppKeys getShared() {
        return shared;
    }

    public static Context getContext() {
        return appContext;
    }

    /** Keeps the application as the app Context and starts ACRA crash reporting (ACRA ignores repeated calls). */
    public static void initACRA(Application app) {
        appContext = app;
        ACRA.init(app);
    }
}
