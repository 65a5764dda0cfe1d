/*
 * Drives AdjustFace and HairColorActivity end to end under Robolectric. A photo written to the
 * cache dir is opened through the intent's data, rotated, cropped and handed through
 * ActivityPasser to the editor, whose views are then checked and touched. Views without ids are
 * found by type with a depth-first search over the content view. ActivityPasser is cleared before
 * each test because its static map outlives a single test.
 */
package com.selverel.activities;

import static com.selverel.Helpers.tapInWindow;
import static com.selverel.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.CompareView;
import com.selverel.haircolor.HairColorActivity;
import com.selverel.haircolor.R;
import com.selverel.haircolor.DotView;
import com.selverel.libs.widget.BitmapView;
import com.selverel.libs.widget.ProgressOverlay2;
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
        // The crop is read back under "image", where a value left over from another test would
        // otherwise be seen.
        ActivityPasser.clear();
    }

    /**
     * Depth-first in child order: each child is tested before its descendants, and the first match
     * is returned, or null when there is none.
     */
    static <T extends View> T find(ViewGroup v, Class<T> type) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View c = v.getChildAt(i);
            if (type.isInstance(c)) return type.cast(c);
            T found = c instanceof ViewGroup ? find((ViewGroup) c, type) : null;
            if (found != null) return found;
        }
        return null;
    }

    /**
     * Rotate turns the photo a quarter; align crops the box and opens HairColorActivity, which shows
     * the crop as the new photo in the hair-length step.
     */
    @Test
    public void rotateAlignOpensEditorWithCrop() throws Exception {
        // 200x300, red where x is below 100 and blue from 100 on, so each half is easy to trace
        // through the turn.
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        for (int y = 0; y < 300; y++) for (int x = 100; x < 200; x++) photo.setPixel(x, y, Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "album.png");
        // Written as PNG bytes so the activity decodes a real file rather than this in-memory
        // bitmap.
        MainMenuTest.write(file, MainMenuTest.png(photo));
        AdjustFace af = MainMenuTest.open(new Intent(RuntimeEnvironment.getApplication(), AdjustFace.class)
                .setData(Uri.parse(file.getPath())));

        af.findViewById(R.id.rotate).performClick();
        // A quarter turn swaps the sides, so 200x300 becomes 300x200.
        assertEquals(300, af.bmp.getWidth());
        assertEquals(200, af.bmp.getHeight());
        // These hold for a clockwise turn, where source column x becomes row x: row 10 comes from
        // red column 10 and row 190 from blue column 190.
        assertEquals("left half turns to the top", Color.RED, af.bmp.getPixel(150, 10));
        assertEquals(Color.BLUE, af.bmp.getPixel(150, 190));
        // the turned photo fits the view whole
        CompareView view = find(af.findViewById(android.R.id.content), CompareView.class);
        // The view's inner matrix maps bitmap coordinates to view coordinates; mapping the full
        // 300x200 rectangle shows where the photo lands.
        Matrix m = new Matrix();
        view.getInnerTransformMatrix(m);
        RectF turned = new RectF(0, 0, 300, 200);
        m.mapRect(turned);
        // One pixel of slack on each side absorbs float rounding in the fit.
        assertTrue(turned.toString(), turned.left > -1 && turned.top > -1
                && turned.right < view.getWidth() + 1 && turned.bottom < view.getHeight() + 1);

        // button1 is the align step: it must finish AdjustFace, start HairColorActivity and leave
        // the crop in ActivityPasser.
        af.findViewById(R.id.button1).performClick();
        assertTrue(af.isFinishing());
        Intent next = shadowOf(af).getNextStartedActivity();
        assertEquals(HairColorActivity.class.getName(), next.getComponent().getClassName());
        Bitmap crop = (Bitmap) ActivityPasser.get("image");
        // A crop narrower than the turned photo and no taller shows that a box was cut out, rather
        // than the whole image being passed on.
        assertTrue(crop.getWidth() > 0 && crop.getWidth() < 300 && crop.getHeight() <= 200);

        // The editor opens in the hair-length step and shows the crop at its own size in dfv's
        // BitmapView.
        HairColorActivity editor = MainMenuTest.open(next);
        assertEquals(View.VISIBLE, editor.findViewById(R.id.haircoloractivity_hairlength_selector).getVisibility());
        ViewGroup dfv = editor.findViewById(R.id.dfv);
        Bitmap shown = ((BitmapDrawable) find(dfv, BitmapView.class).getDrawable()).getBitmap();
        assertEquals(crop.getWidth(), shown.getWidth());
        assertEquals(crop.getHeight(), shown.getHeight());

        // once detection ends, a finger on Mid reaches the selector through the window: 17 dots to adjust
        ProgressOverlay2 overlay = find(editor.findViewById(android.R.id.content), ProgressOverlay2.class);
        // Waits until the overlay reports that processing is over, idling the main looper
        // meanwhile so the completion can be delivered.
        waitFor(() -> !overlay.isProcessing());
        View mid = editor.findViewById(R.id.hairlength_selector_midbutton);
        // The tap at the button's centre goes through the decor view, so it must pass every
        // parent's dispatch to reach the button.
        tapInWindow(mid, mid.getWidth() / 2f, mid.getHeight() / 2f);
        assertEquals(View.GONE, editor.findViewById(R.id.haircoloractivity_hairlength_selector).getVisibility());
        // Choosing a length hides the selector and gives the dot view 17 positions to adjust.
        assertEquals(17, find(dfv, DotView.class).getPosition().length);
    }

    /** Back on the editor asks before leaving; Stay keeps it open, Exit finishes it. */
    @Test
    public void backOnEditorAsksBeforeExit() {
        HairColorActivity editor = MainMenuTest.open(new Intent(RuntimeEnvironment.getApplication(), HairColorActivity.class));
        // onBackPressed is called directly; the dialog it shows is the latest AlertDialog the
        // shadows recorded.
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(editor.getString(R.string.dialog_exit_app_message), shadowOf(ask).getMessage().toString());
        // The negative button must only close the dialog.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idles so that any click work posted to the looper runs before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());

        editor.onBackPressed();
        ask = ShadowAlertDialog.getLatestAlertDialog();
        // A second back press shows a new dialog, whose positive button finishes the activity.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
    }
}
