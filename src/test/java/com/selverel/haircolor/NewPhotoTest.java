/*
 * Tests the New Photo flow end to end: the three-item menu popup, the intents sent for gallery and
 * camera, the photo returned through receiveResult, the hair-length choice, Done, and the
 * save-as-model popup. Photo loading and saving run as AsyncTasks, so every result is followed by
 * settle(). The static helpers start, settle, menu and pick are also used by HairColorActivityTest
 * and ModelPickerTest; pick returns the intent that a test later answers with receiveResult.
 */
package com.selverel.haircolor;

import static com.selverel.Helpers.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import com.selverel.Helpers;
import com.selverel.haircolor.activities.haircoloractivity.HairColorActivityMenuBar.BarEnum;
import com.selverel.haircolor.data.Model;
import com.selverel.haircolor.helper.ModelManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** New photo: menu New Photo, popup, camera or gallery, hair length, adjust, Done, save as model. */
@RunWith(RobolectricTestRunner.class)
public class NewPhotoTest {

    @Before
    public void freshModels() {
        ModelManager.mSelf = null;
        // Registers Helpers.MediaScanner under the MediaStore authority, so media calls made
        // during the flow reach it.
        Robolectric.buildContentProvider(Helpers.MediaScanner.class).create(MediaStore.AUTHORITY);
    }

    static HairColorActivity start() throws Exception {
        HairColorActivity a = Robolectric.buildActivity(HairColorActivity.class).setup().get();
        settle();
        return a;
    }

    /** Lets the AsyncTasks started so far (and those their results start) finish, then idles. */
    static void settle() throws Exception {
        // Three rounds, each waiting for one more level of tasks started by earlier results.
        for (int i = 0; i < 3; i++) {
            FutureTask<Void> marker = new FutureTask<Void>(() -> null);
            // SERIAL_EXECUTOR runs tasks in order, so once the marker has run, every task queued
            // before it has finished; idle() then delivers their results, which may queue more
            // tasks for the next round.
            AsyncTask.SERIAL_EXECUTOR.execute(marker);
            // If earlier tasks take longer than 10 seconds, get throws TimeoutException and the
            // test fails.
            marker.get(10, TimeUnit.SECONDS);
            idle();
        }
    }

    /** A photo as a camera or gallery would give it: a face-ish blob on a light background. */
    static void writePhoto(File file, int w, int h) throws Exception {
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.rgb(230, 230, 230));
        // Rows h/8 to 3h/4 and columns w/4 to 3w/4 are painted brown. Example: for 180×240 that is
        // x 45–134 and y 30–179.
        for (int y = h / 8; y < h * 3 / 4; y++)
            for (int x = w / 4; x < w * 3 / 4; x++)
                bmp.setPixel(x, y, Color.rgb(90, 60, 30));
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 95 may shift colours slightly; the tests check only sizes and
            // counts.
            bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    static void menu(HairColorActivity a, BarEnum item) {
        a.activityMenu.getBarMenu().getButton(item).performClick();
        idle();
    }

    /** New Photo, item `which` of the popup; returns the intent the app sent for it. */
    static Intent pick(HairColorActivity a, int which) {
        menu(a, BarEnum.NEW_PHOTO);
        ShadowAlertDialog popup = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Three items: the tests use 0 for the model picker, 1 for the gallery and 2 for the
        // camera.
        assertEquals(3, popup.getItems().length);
        popup.clickOnItem(which);
        idle();
        // Consumes the next started-for-result intent, so each call returns the intent for this
        // pick.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    /** After the photo arrived: long hair, then Done; returns the save-as-model popup. */
    static View lengthAndDone(HairColorActivity a, int w, int h) {
        assertEquals(w, a.originalBmp.getWidth());
        assertEquals(h, a.originalBmp.getHeight());
        assertEquals(View.VISIBLE, a.hairLengthSelector.getVisibility());
        // The long-hair choice sets NEW_PHOTO_ADJUST with 20 dots.
        a.findViewById(R.id.hairlength_selector_longbutton).performClick();
        assertEquals(HairColorActivity.State.NEW_PHOTO_ADJUST, a.mCurState);
        assertEquals(20, a.displayedDotFace.displayedDot.getPosition().length);
        // ADJUST acts as Done here, moving to COLOR and showing the save-as-model popup.
        menu(a, BarEnum.ADJUST);
        assertEquals(HairColorActivity.State.COLOR, a.mCurState);
        View popup = a.findViewById(R.id.haircoloractivity_saveasmodel_popup);
        assertEquals(View.VISIBLE, popup.getVisibility());
        return popup;
    }

    @Test
    public void cameraPhotoSavedAsModel() throws Exception {
        HairColorActivity a = start();
        // The camera intent carries an output URI; the test writes the photo there itself and
        // returns an empty result intent.
        Intent camera = pick(a, 2);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        writePhoto(new File(out.getPath()), 180, 240);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent());
        settle();

        View popup = lengthAndDone(a, 180, 240);
        popup.findViewById(R.id.saveasmodel_popup_yes_button).performClick();
        assertEquals(View.GONE, popup.getVisibility());
        settle();
        List<Model> saved = ModelManager.getShared().getPrivateModels();
        assertEquals(1, saved.size());
        Model model = saved.get(0);
        assertEquals(180, android.graphics.BitmapFactory.decodeStream(new java.io.FileInputStream(model.getModelImagePath())).getWidth());
        // 20 points at 8 bytes each, consistent with two 4-byte floats per point, make 160 bytes.
        assertEquals(20 * 8, new File(model.getModelPointsPath()).length());
        // After Yes, the editor displays the saved model's points file.
        assertEquals(model.getModelPointsPath(), a.mDisplayingModel.getModelPointsPath());
    }

    @Test
    public void galleryPhotoNotSavedOnNo() throws Exception {
        HairColorActivity a = start();
        Intent chooser = pick(a, 1);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The gallery request is a chooser wrapping GET_CONTENT; the result supplies the photo as
        // a file URI in its data.
        Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        File photo = new File(a.getExternalFilesDir(null), "DCIM/album.jpg");
        writePhoto(photo, 200, 160);
        shadowOf(a).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        settle();

        View popup = lengthAndDone(a, 200, 160);
        popup.findViewById(R.id.saveasmodel_popup_no_button).performClick();
        idle();
        assertEquals(View.GONE, popup.getVisibility());
        assertTrue(ModelManager.getShared().getPrivateModels().isEmpty());
        // After No, the displayed model has no points file and nothing is saved.
        assertEquals(null, a.mDisplayingModel.getModelPointsPath());
    }

    @Test
    public void cancelledCameraKeepsThePhoto() throws Exception {
        HairColorActivity a = start();
        Bitmap shown = a.originalBmp;
        Intent camera = pick(a, 2);
        // A cancelled camera result with null data must keep the same bitmap object and leave the
        // hair-length selector hidden.
        shadowOf(a).receiveResult(camera, Activity.RESULT_CANCELED, null);
        settle();
        assertSame(shown, a.originalBmp);
        assertEquals(View.GONE, a.hairLengthSelector.getVisibility());
    }
}
