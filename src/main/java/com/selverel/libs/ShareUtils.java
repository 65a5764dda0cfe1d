/*
 * Shares an image to Facebook and reports the result in a toast. Both the null check and the
 * post's IOException lead to one failure toast.
 */
package com.selverel.libs;

import android.app.Activity;
import android.util.Log;

import com.facebook.standin.LocalFacebook;
import com.selverel.haircolor.R;
import com.selverel.utils.DialogUtils;

import java.io.File;
import java.io.IOException;

public class ShareUtils {

    /**
     * Posts the image with the description to the user's Facebook account (the stand-in in stubs/)
     * and toasts the outcome; a null image fails.
     */
    public static void shareFacebook(Activity activity, File image, String description) {
        try {
            // Throwing here sends a missing image down the same log-and-toast path as a failed
            // post.
            if (image == null) throw new IOException("no image");
            LocalFacebook.post(activity, image, description);
            // The success toast only shows when post returned without throwing.
            DialogUtils.makeToast(R.string.image_posted_to_facebook);
        } catch (IOException e) {
            Log.w("ShareUtils", "facebook post failed", e);
            DialogUtils.makeToast(R.string.facebook_upload_fail);
        }
    }
}
