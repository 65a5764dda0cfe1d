/*
 * Starts crash reporting, the native colorizer, analytics keys and a shared static application
 * context when the process starts. It is also the MultiplexRunnable registered with Config,
 * answering model-picker requests with a new adapter for the five bundled model images or for
 * private images.
 */
package com.selverel.haircolor;

import android.content.Context;
import android.content.res.Resources;

import com.selverel.haircolor.jni.HairColorizer;
import com.selverel.libs.activities.Config;
import com.selverel.libs.utils.ThreadUtils;
import com.selverel.obsolete.ModelPickerActivity;
import com.selverel.obsolete.ModelResourceAdapter;
import com.selverel.utils.AppKeys;
import com.selverel.utils.Flurry;
import com.selverel.utils.MultiplexRunnable;

import greendroid.app.GDApplication;

import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class HairColorApplication extends GDApplication implements MultiplexRunnable {

    public static Context apContext;
    Resources resources;


    enum AppStoreEnum{ SlideMe, Google, Verizon, Vodafone, Opera, GetJar };
    public static final AppStoreEnum APP_STORE = AppStoreEnum.Google;        // choose your app store source


    @Override
    public void onCreate() {
        // Crash reporting is set up before the superclass onCreate runs, and again at the end
        // after the keys have been filled in.
        AppKeys.initACRA(this);
        super.onCreate();

        ThreadUtils.asyncTaskFix();

        System.gc();
        // The native colorizer is initialized once per process, before any activity runs.
        HairColorizer.init();

        Config.setOnEventRunnable(this);



        // Set during onCreate, so it stays null until the application has started.
        apContext = getApplicationContext();

        AppKeys.getShared().facebookAppId = "YOUR_FACEBOOK_APP_ID";
        AppKeys.getShared().flurryId = "YOUR_FLURRY_API_KEY";
        AppKeys.getShared().admobBannerIds = new String[] { "YOUR_ADMOB_BANNER_ID" };

        AppKeys.initACRA(this);
        // Flurry starts with the key assigned just above, so these lines must keep this order.
        Flurry.init(AppKeys.getShared().flurryId);

    }

    /**
     * Asset paths handed to the public model adapter, in display order.
     */
    public final static String[] modelImages  = {
            "asset://models/model0.png",
            "asset://models/model1.png",
            "asset://models/model2.png",
            "asset://models/model3.png",
            "asset://models/model4.png"
    };

    public ModelResourceAdapter getPublicModels()
    {
        ModelResourceAdapter models = new ModelResourceAdapter();
        models.setContext(this);
        models.setImages(modelImages);
        return models;
    }
    public PrivateResourceAdaptor getPrivateModels()
    {
        PrivateResourceAdaptor models = new PrivateResourceAdaptor();
        models.setContext(this);
        models.populateImages();
        return models;
    }

    /**
     * Returns an adapter only when a ModelPickerActivity asks with GET_PUBLIC_MODELS or
     * GET_PRIVATE_MODELS; any other caller or id gets null. Each call builds a new adapter.
     */
    @Override
    public Object run(Object caller, int id)
    {
        if(caller instanceof ModelPickerActivity)
        {
            if(id == ModelPickerActivity.GET_PUBLIC_MODELS)
                return getPublicModels();
            else if(id == ModelPickerActivity.GET_PRIVATE_MODELS)
                return getPrivateModels();
        }
        return null;
    }



}
