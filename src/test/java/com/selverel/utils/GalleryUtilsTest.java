/*
 * Feeds GalleryUtils.start the result of an album pick and records what its listener receives. The
 * got field is reset to a sentinel on every call and read right after start returns. So the test
 * expects the listener to run before start returns, and "not called" means it never fired.
 */
package com.selverel.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.File;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The album pick's result turned into a local file path. */
@RunWith(RobolectricTestRunner.class)
public class GalleryUtilsTest {
    String got;

    /**
     * The request code is always REQUEST_GALLERY, so only resultCode and data vary between cases.
     */
    String start(GalleryUtils gallery, int resultCode, Intent data) {
        got = "not called";
        gallery.start(GalleryUtils.REQUEST_GALLERY, resultCode, data, new GalleryUtils.OnFileObtainedListener() {
            public void OnFileObtained(String fileName) {
                got = fileName;
            }
        });
        return got;
    }

    @Test
    public void resultBecomesALocalPath() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GalleryUtils gallery = new GalleryUtils(activity, activity);
        assertEquals("/sdcard/DCIM/a.jpg", start(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/a.jpg"))));
        assertEquals("/sdcard/DCIM/b.jpg", start(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("/sdcard/DCIM/b.jpg"))));

        // content from a provider is copied into the app's cache
        byte[] bytes = {1, 2, 3, 4};
        Uri content = Uri.parse("content://media/external/images/media/7");
        // The shadow content resolver answers this URI with the four bytes, so the copy can be
        // checked byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(content, new ByteArrayInputStream(bytes));
        String path = start(gallery, Activity.RESULT_OK, new Intent().setData(content));
        // The copy is placed directly in the activity's cache directory, not in a subfolder.
        assertEquals(activity.getCacheDir(), new File(path).getParentFile());
        assertArrayEquals(bytes, FileUtils.readFileToByteArray(new File(path)));

        // a cancelled pick or an empty answer gives no path, so the listener is not called
        assertEquals("not called", start(gallery, Activity.RESULT_CANCELED, new Intent().setData(content)));
        // A null Intent with RESULT_OK must not crash and still leaves the listener uncalled.
        assertEquals("not called", start(gallery, Activity.RESULT_OK, null));
    }
}
