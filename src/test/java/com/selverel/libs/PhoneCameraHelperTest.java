package com.selverel.libs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** decodeFileForIP: the sources the app opens photos from, the pixel budget, and what a bad source gives. */
@RunWith(RobolectricTestRunner.class)
public class PhoneCameraHelperTest {

    @Test
    public void decodesEachSourceWithinTheBudget() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BitmapFactory.Options size = new BitmapFactory.Options();
        // A bounds-only decode reads the asset's height without loading pixels, to compare with
        // the full decode.
        size.inJustDecodeBounds = true;
        try (InputStream in = app.getAssets().open("models/model2.png")) {
            BitmapFactory.decodeStream(in, null, size);
        }
        assertEquals(size.outHeight, PhoneCameraHelper.decodeFileForIP("asset://models/model2.png").getHeight());

        File photo = new File(app.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        assertEquals(64, PhoneCameraHelper.decodeFileForIP(photo.getPath()).getWidth());
        assertEquals(64, PhoneCameraHelper.decodeFileForIP("file://" + photo.getPath()).getWidth());
        // halved until it fits the budget
        Bitmap small = PhoneCameraHelper.decodeFileForIP(photo.getPath(), 1000);
        assertEquals(32, small.getWidth());
        assertEquals(24, small.getHeight());

        // what the callers handle: a file that is no image gives null, a missing one FileNotFoundException
        File text = new File(app.getCacheDir(), "notes.png");
        FileUtils.writeStringToFile(text, "not an image", "UTF-8");
        // Bytes that are not an image decode to null rather than throwing.
        assertNull(PhoneCameraHelper.decodeFileForIP(text.getPath()));
        // A missing file and a missing asset must both throw FileNotFoundException; fail is
        // reached only if the call returns normally.
        for (String missing : new String[] {new File(app.getCacheDir(), "gone.jpg").getPath(), "asset://models/gone.png"}) {
            try {
                PhoneCameraHelper.decodeFileForIP(missing);
                fail(missing);
            } catch (FileNotFoundException expected) {
            }
        }
    }
}
