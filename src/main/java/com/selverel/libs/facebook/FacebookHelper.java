/*
 * Starts a photo-picker activity for a result, but only when a connection is reported. The picked
 * photo comes back through the calling activity's onActivityResult under REQUEST_PHOTO_PICKER.
 * This helper's own result hook consumes nothing, so the caller always handles the result itself.
 */
package com.selverel.libs.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.standin.PhotoPickerActivity;
import com.selverel.activities.MainMenu;
import com.selverel.libs.RequestCodes;

/**
 * Picks a photo from the user's Facebook account (the stand-in in stubs/: a signed-in local user).
 */
public class FacebookHelper {

    /** Request code of the photo picker; its result Intent carries the picked photo's Uri in getData(). */
    public static final int REQUEST_PHOTO_PICKER = RequestCodes.nextCode(FacebookHelper.class);

    /**
     * Opens the photo picker for REQUEST_PHOTO_PICKER. Without a network connection it only shows
     * the requiresinternet toast.
     */
    public static void getPicture(Activity activity) {
        // Without a connection no activity starts, so no result for REQUEST_PHOTO_PICKER ever
        // arrives.
        if (MainMenu.isInternetConnected(activity)) {
            activity.startActivityForResult(new Intent(activity, PhotoPickerActivity.class), REQUEST_PHOTO_PICKER);
        }
    }

    /**
     * Consumes the results of Facebook's own requests (its login). The user is always signed in, so
     * there are none; the picked photo (REQUEST_PHOTO_PICKER) is left to the caller.
     */
    public static boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // False means not consumed, so the caller must go on and check its own request codes.
        return false;
    }
}
