/*
 * Walks the editor's Extras bar through every entry in one session, with state carried from step
 * to step. It starts HairColorActivity through NewPhotoTest.start with two cameras registered, the
 * second facing front. It then compares the centre pixel of createFinal before and after each
 * feature. Stickers change that pixel, the instant photo adds white below it while leaving it
 * unchanged, and crayon strokes through the middle set it to the pen colour. back sends the Back
 * key and idles; from a sub-panel Back returns to the list, and from the list it asks to leave.
 */
package com.selverel.haircolor;

import static com.selverel.Helpers.idle;
import static com.selverel.Helpers.touch;
import static com.selverel.haircolor.NewPhotoTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.haircolor.activities.haircoloractivity.HairColorActivityMenuBar.BarEnum;
import com.selverel.layout.DrawingToolLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;

/** Extras: stickers, crayon drawing, instant photos, mirror, back to the main list. */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {

    /**
     * Reads the pixel dy rows below the bitmap's centre.
     */
    static int center(Bitmap b, int dy) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2 + dy);
    }

    /**
     * Matches colours channel by channel within 11, so a slightly blended stroke still counts.
     * Alpha is ignored.
     */
    static boolean near(int expected, int actual) {
        return Math.abs(Color.red(expected) - Color.red(actual)) < 12 && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12;
    }

    @Test
    public void extras() throws Exception {
        // The camera feature, plus front-facing info at id 1, lets the mirror open the front
        // camera.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ShadowCamera.addCameraInfo(1, front);
        HairColorActivity a = NewPhotoTest.start();
        int before = center(a.createFinal(), 0);
        menu(a, BarEnum.EXTRAS);
        assertEquals(View.VISIBLE, a.extrasBar.getVisibility());
        ViewGroup list = a.findViewById(R.id.extrasList);
        // The six entries by index: 0 glasses, 1 crayon, 2 instant photo, 3 accessories, 4 gems, 5
        // mirror.
        assertEquals(6, list.getChildCount());

        // stickers: accessories, gems and glasses each open their folder; a tap adds the sticker
        int[][] panels = {{3, R.id.accessories}, {4, R.id.gems}, {0, R.id.glasses}};
        for (int[] panel : panels) {
            list.getChildAt(panel[0]).performClick();
            ViewGroup items = a.findViewById(panel[1]);
            assertEquals(View.VISIBLE, items.getVisibility());
            assertEquals(View.GONE, list.getVisibility());
            assertEquals(3, items.getChildCount());
            items.getChildAt(0).performClick();
            back(a); // Back in a sub-panel goes back to the list, and asks nothing
            assertEquals(View.VISIBLE, list.getVisibility());
            assertEquals(View.GONE, items.getVisibility());
            // No dialog may exist here, so Back from a sub-panel must never reach the exit
            // question.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        int sticker = center(a.createFinal(), 0);
        assertNotEquals(before, sticker);

        // instant photo: a white frame over the middle, its lower border below the centre
        list.getChildAt(2).performClick();
        Bitmap framed = a.createFinal();
        // frameH is half the shorter side. For example, a 600 by 800 result gives 300, so the
        // white is sampled 135 rows below centre.
        int frameH = Math.min(framed.getWidth(), framed.getHeight()) / 2;
        assertEquals(Color.WHITE, center(framed, frameH * 45 / 100));
        // The centre still shows the sticker result, so the frame leaves the middle open.
        assertEquals(sticker, center(framed, 0));

        // crayon: the first stroke has the pen shown as selected (white); Back goes to the list
        list.getChildAt(1).performClick();
        idle();
        // The drawing tools are the last child of the extras bar.
        DrawingToolLayout tools = (DrawingToolLayout) a.extrasBar.getChildAt(a.extrasBar.getChildCount() - 1);
        assertEquals(View.VISIBLE, tools.getVisibility());
        View face = a.displayedDotFace;
        strokeAcross(face);
        assertEquals(Color.WHITE, tools.colorSelected); // the pen shown as selected
        assertTrue(near(Color.WHITE, center(a.createFinal(), 0)));
        back(a);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, tools.getVisibility());
        // pick pen colour 3 and the large size, then a stroke across the middle; Close goes to the list
        list.getChildAt(1).performClick();
        View pens = tools.paintPenlayout;
        // 3.5 / 16 of the width is the centre of the fourth of sixteen equal cells, index 3.
        float penX = pens.getWidth() * 3.5f / 16;
        touch(pens, MotionEvent.ACTION_DOWN, penX, pens.getHeight() / 2f);
        touch(pens, MotionEvent.ACTION_UP, penX, pens.getHeight() / 2f);
        tools.functionButtons.getChildAt(3).performClick();
        strokeAcross(face);
        // The new stroke covers the earlier white, so the centre must now be near the expected
        // colour constant.
        assertTrue(near(0xFFD67D1C, center(a.createFinal(), 0)));
        tools.closeButton.performClick();
        assertEquals(View.VISIBLE, list.getVisibility());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // mirror: the front camera's preview in a floating panel; its close button hides it
        list.getChildAt(5).performClick();
        idle();
        assertEquals(View.VISIBLE, a.cameraLayout.getVisibility());
        // The mirror panel is attached to the activity's content view itself, so it floats over
        // the other layouts.
        assertSame(a.findViewById(android.R.id.content), a.cameraLayout.getParent());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        // Child 1 of cameraView is the panel's close button.
        a.cameraView.getChildAt(1).performClick();
        assertEquals(View.GONE, a.cameraLayout.getVisibility());

        // Back with the list shown asks to leave
        back(a);
        assertEquals(a.getString(R.string.dialog_exit_app_message), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** The phone's Back key, pressed on the activity. */
    static void back(HairColorActivity a) {
        // A full key press is a down event followed by an up event. idle then runs whatever the
        // handlers posted before the test checks the views.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /**
     * Draws one horizontal line across the view's middle, 1 px in from each edge, so it passes
     * through the centre pixel sampled from createFinal.
     */
    static void strokeAcross(View face) {
        touch(face, MotionEvent.ACTION_DOWN, 1, face.getHeight() / 2f);
        touch(face, MotionEvent.ACTION_MOVE, face.getWidth() - 1, face.getHeight() / 2f);
        touch(face, MotionEvent.ACTION_UP, face.getWidth() - 1, face.getHeight() / 2f);
    }
}
