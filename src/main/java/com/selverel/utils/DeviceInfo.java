/*
 * Every answer is read fresh from the app Context's resources or package manager on each call, so
 * nothing is cached and a rotation is reflected. All of it needs AppKeys.appContext to be set.
 * Sizes are in pixels unless a method says centimetres.
 */
package com.selverel.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

/** Device and screen facts, from the display metrics of the app Context. */
public class DeviceInfo {
    static DisplayMetrics metrics() {
        return AppKeys.getContext().getResources().getDisplayMetrics();
    }

    public static int dpToPixels(float dp) {
        // density is the dp-to-px factor: 10.5 dp at density 2.0 gives 21 px, rounded to the
        // nearest pixel.
        return Math.round(dp * metrics().density);
    }

    /** Pixels per centimetre. */
    public static double ppc() {
        // xdpi is horizontal pixels per inch and an inch is 2.54 cm, so 254 dpi gives 100.
        return metrics().xdpi / 2.54;
    }

    public static int getAPILevel() {
        return Build.VERSION.SDK_INT;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getSmallestWidth() {
        // In pixels, not dp; this is the shorter side whatever the orientation.
        return Math.min(getScreenWidth(), getScreenHeight());
    }

    /** The screen diagonal in centimetres. */
    public static double screenSize() {
        DisplayMetrics m = metrics();
        // Each side is converted to inches with its own axis's dpi, then the diagonal is taken:
        // 1080x1920 at 480 dpi is 2.25 by 4 in, a diagonal of about 4.59 in, or about 11.66 cm.
        return Math.hypot(m.widthPixels / m.xdpi, m.heightPixels / m.ydpi) * 2.54;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static boolean supportsCamera() {
        return pm().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    /** Whether some app takes ACTION_SEND_MULTIPLE of images. */
    public static boolean supportsEmailWithMultipleAttachments() {
        return resolves(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*"));
    }

    /** Whether some app takes ACTION_SEND of an image. */
    public static boolean supportsSharingImage() {
        return resolves(new Intent(Intent.ACTION_SEND).setType("image/*"));
    }

    static PackageManager pm() {
        return AppKeys.getContext().getPackageManager();
    }

    static boolean resolves(Intent intent) {
        // True when at least one activity matches the intent's action and type.
        return !pm().queryIntentActivities(intent, 0).isEmpty();
    }
}
