package com.selverel.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.haircolor.HairColorActivity;
import com.selverel.haircolor.R;
import com.selverel.libs.widget.BitmapView;
import com.selverel.utils.ActivityPasser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AdjustFaceTest {

    @Before
    public void setUp() {
        ActivityPasser.clear();
    }

    static BitmapView displayedPhoto(ViewGroup v) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (c instanceof BitmapView) return (BitmapView) c;
            if (c instanceof ViewGroup && displayedPhoto((ViewGroup) c) != null) return displayedPhoto((ViewGroup) c);
        }
        return null;
    }

    /**
     * J7: rotate turns the photo a quarter; align crops the box and opens HairColorActivity, which shows
     * the crop as the new photo in the hair-length step.
     */
    @Test
    public void rotateAlignOpensEditorWithCrop() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) for (int x = 100; x < 200; x++) photo.setPixel(x, y, Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        MainMenuTest.write(file, MainMenuTest.png(photo));
        AdjustFace af = MainMenuTest.open(new Intent(RuntimeEnvironment.getApplication(), AdjustFace.class)
                .setData(Uri.parse(file.getPath())));

        af.findViewById(R.id.rotate).performClick();
        assertEquals(300, af.bmp.getWidth());
        assertEquals(200, af.bmp.getHeight());
        assertEquals("left half turns to the top", Color.RED, af.bmp.getPixel(150, 10));
        assertEquals(Color.BLUE, af.bmp.getPixel(150, 190));

        af.findViewById(R.id.button1).performClick();
        assertTrue(af.isFinishing());
        Intent next = shadowOf(af).getNextStartedActivity();
        assertEquals(HairColorActivity.class.getName(), next.getComponent().getClassName());
        Bitmap crop = (Bitmap) ActivityPasser.get("image");
        assertTrue(crop.getWidth() > 0 && crop.getWidth() < 300 && crop.getHeight() <= 200);

        HairColorActivity editor = MainMenuTest.open(next);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.haircoloractivity_hairlength_selector).getVisibility());
        Bitmap shown = ((BitmapDrawable) displayedPhoto((ViewGroup) editor.findViewById(R.id.dfv)).getDrawable()).getBitmap();
        assertEquals(crop.getWidth(), shown.getWidth());
        assertEquals(crop.getHeight(), shown.getHeight());
    }

    /** J18: back on the editor asks before leaving; Stay keeps it open, Exit finishes it. */
    @Test
    public void backOnEditorAsksBeforeExit() {
        HairColorActivity editor = MainMenuTest.open(new Intent(RuntimeEnvironment.getApplication(), HairColorActivity.class));
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.dialog_exit_app_message), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
