/*
 * Robolectric tests that drive the hair-colour editor with real touch events and then check the
 * shown bitmap against act.originalBmp pixel by pixel. start() resets the static ActivityPasser
 * and ModelManager state, builds the activity and waits until the dots are placed and the coloring
 * flag is false. Every test calls start() first, then acts through pick, stroke, tap and
 * NewPhotoTest.menu, which turn wheel geometry or photo coordinates into view coordinates. Any
 * action that recolours is followed by waitColored before pixels are read. Colour checks use dist,
 * a summed per-channel RGB difference, so small rounding differences pass.
 */
package com.selverel.haircolor;

import static com.selverel.Helpers.idle;
import static com.selverel.Helpers.tapInWindow;
import static com.selverel.Helpers.touch;
import static com.selverel.Helpers.waitFor;
import static com.selverel.haircolor.NewPhotoTest.menu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.selverel.haircolor.activities.haircoloractivity.HairColorActivityMenuBar.BarEnum;
import com.selverel.haircolor.helper.ModelManager;
import com.selverel.haircolor.helper.ModelPointsManager;
import com.selverel.haircolor.libs.widget.DrawSelectorView;
import com.selverel.hairstyles.common.widget.ExtraBar;
import com.selverel.libs.widget.wheelmenu.WheelMenu;
import com.selverel.math.Vector2D;
import com.selverel.utils.ActivityPasser;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The editor, HairColorActivity started as AdjustFace starts it. */
@RunWith(RobolectricTestRunner.class)
public class HairColorActivityTest {
    /** Inside model0's hair outline, and outside it (face, background). */
    static final int[] HAIR = {120, 80}, FACE = {120, 170}, BACK = {10, 10};

    /**
     * Kept as a field so the rotation test can call configurationChange on the same activity
     * instance.
     */
    ActivityController<HairColorActivity> controller;
    HairColorActivity act;

    HairColorActivity start() {
        // Clearing the static passer and mSelf keeps a ModelManager or passed data from an earlier
        // test out of this one, so ModelManager.getShared() starts over.
        ActivityPasser.clear();
        ModelManager.mSelf = null;
        Context app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildActivity(HairColorActivity.class, new Intent(app, HairColorActivity.class)).setup();
        act = controller.get();
        // Returns only when positions are set and no colouring pass is running, so callers can
        // read dots and pixels at once.
        waitFor(() -> act.displayedDotFace.displayedDot.positionsSet && !act.coloring);
        return act;
    }

    void waitColored() {
        // Polls the activity's coloring flag; call it after any wheel pick or stroke that
        // recolours, before reading shown().
        waitFor(() -> !act.coloring);
    }

    static void tap(View v, float x, float y) {
        // A press and release at one point is a tap; idle() then runs the handlers the click
        // posted, so callers can assert straight after.
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_UP, x, y);
        idle();
    }

    /** Taps option i of wheel 0 (modes, 3 over the quarter) or wheel 1 (colours, 5 to the quarter). */
    void pick(int wheel, int i) {
        HairWheelView hw = act.hairWheel;
        WheelMenu inner = hw.getWheelMenu(0), menu = hw.getWheelMenu(wheel);
        // The angle starts at π and moves in half-segment steps through the quarter from π to
        // 3π/2, so the tap lands at the middle of option i. Example: wheel 1, i = 4 gives π +
        // 4.5·π/10 = 1.45π; wheel 0, i = 1 gives π + 1.5·π/6 = 1.25π.
        double a = Math.PI + (i + .5) * Math.PI / 2 / (wheel == 0 ? 3 : 5);
        // For wheel 0 the tap radius is half the inner menu's width; for wheel 1 it is the mean of
        // the inner and outer half-widths, the middle of the colour ring.
        double r = wheel == 0 ? inner.getWidth() / 2.0 : (inner.getWidth() + menu.getWidth()) / 2.0;
        // The point is offset from the view's bottom-right corner, which acts as the wheels'
        // centre: both cos and sin are negative in this quarter, so the tap falls up and to the
        // left of it.
        tap(hw, (float) (hw.getWidth() + r * Math.cos(a)), (float) (hw.getHeight() + r * Math.sin(a)));
    }

    /** Drags one finger over the photo layers between two photo points. */
    void stroke(float[] from, float[] to) {
        Matrix m = new Matrix();
        // The inner transform maps photo pixels to view pixels, so callers can give points in
        // originalBmp coordinates.
        act.displayedDotFace.displayedPic.getInnerTransformMatrix(m);
        float[] p = {from[0], from[1], to[0], to[1]};
        m.mapPoints(p);
        View v = act.displayedDotFace;
        touch(v, MotionEvent.ACTION_DOWN, p[0], p[1]);
        // Four MOVE events at quarter steps sample the line so that the brush covers it.
        // Interpolating after mapping gives the same points as before, because the matrix mapping
        // is linear. Example: from 100,80 to 140,80 the moves reach photo x 110, 120, 130 and 140.
        for (int k = 1; k <= 4; k++) {
            touch(v, MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * k / 4, p[1] + (p[3] - p[1]) * k / 4);
        }
        touch(v, MotionEvent.ACTION_UP, p[2], p[3]);
        idle();
    }

    Bitmap shown() {
        // Assumes the photo view's drawable is a BitmapDrawable; any other drawable would throw
        // ClassCastException here.
        return ((BitmapDrawable) act.displayedDotFace.displayedPic.getDrawable()).getBitmap();
    }

    static int dist(int c1, int c2) {
        // Alpha is ignored and the result ranges from 0 to 765. Example: 0xFF102030 against
        // 0xFF0F2232 gives 1 + 2 + 2 = 5.
        return Math.abs((c1 >> 16 & 255) - (c2 >> 16 & 255)) + Math.abs((c1 >> 8 & 255) - (c2 >> 8 & 255))
                + Math.abs((c1 & 255) - (c2 & 255));
    }

    /** True when the shown photo matches the original at p (RGB_565 rounding allowed). */
    boolean same(int[] p) {
        return dist(shown().getPixel(p[0], p[1]), act.originalBmp.getPixel(p[0], p[1])) <= 24;
    }

    @Test
    public void startShowsDefaultModelDotsWheelAndMenuAndPortsLegacyModels() throws Exception {
        // Before start(), a 4×4 PNG and a positions file of two floats are written under bitmaps/
        // and positions/ in the external files directory, so the activity finds them as a model to
        // port.
        File ext = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        new File(ext, "bitmaps").mkdirs();
        new File(ext, "positions").mkdirs();
        try (FileOutputStream png = new FileOutputStream(new File(ext, "bitmaps/old.png"))) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(ext, "positions/old.txt")))) {
            out.writeFloat(1);
            out.writeFloat(2);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // a phone's SD card
        start();
        // Porting completes after setup returns, so the test waits for PORTING_PREF before
        // counting the private models.
        waitFor(() -> act.getPreferences(Context.MODE_PRIVATE).getBoolean(HairColorActivity.PORTING_PREF, false));
        assertEquals(1, ModelManager.getShared().getPrivateModels().size());

        // With no photo passed in, the editor shows the default model, 240×320.
        assertEquals(240, act.originalBmp.getWidth());
        assertEquals(320, act.originalBmp.getHeight());
        assertTrue(same(HAIR));
        DotView dots = act.displayedDotFace.displayedDot;
        // no face under Robolectric: the default rect, 40% of the width, centred
        assertEquals(72, dots.faceRectX1, 0.01);
        assertEquals(168, dots.faceRectX2, 0.01);
        assertEquals(14, dots.getPosition().length);
        assertEquals(69, dots.getPosition()[0].x, 0.01);
        assertTrue(dots.polygon.contains(HAIR[0], HAIR[1]));
        assertFalse(dots.polygon.contains(FACE[0], FACE[1]));
        // the plist's 11 colours after the "no colour" option, textures numbered per type
        assertEquals(11, act.hairWheel.hairColors.size());
        assertEquals("HairColor/red/red1.png", act.hairWheel.hairColors.get(4).fileName);
        // There is one texture slot more than hairColors; the extra slot is the "no colour" option
        // at wheel index 0.
        assertEquals(12, act.hairWheel.hairBmp.length);
        assertEquals(View.VISIBLE, act.hairWheel.getVisibility());
        assertEquals(5, act.activityMenu.getBarMenu().getItemCount());
        assertEquals(HairColorActivity.State.MAIN, act.mCurState);
    }

    /** The wheel colour whose target mean is nearest to the shown pixel at p (wheel index), and that distance. */
    int[] nearest(int[] p) {
        // Pixels are compared with each colour's getMeanColor, the colour a recoloured pixel
        // should approach.
        int c = shown().getPixel(p[0], p[1]), best = -1, bestD = Integer.MAX_VALUE;
        for (int i = 0; i < act.hairWheel.hairColors.size(); i++) {
            int d = dist(c, act.hairWheel.hairColors.get(i).getMeanColor());
            if (d < bestD) {
                // Stores i + 1 because wheel slot 0 is "no colour", so hairColors.get(k) sits at
                // wheel index k + 1; callers subtract 1 before looking up colortype. Ties keep the
                // lower index, and an empty list returns {-1, Integer.MAX_VALUE}.
                best = i + 1;
                bestD = d;
            }
        }
        return new int[] {best, bestD};
    }

    @Test
    public void wheelPickRecoloursTheHairInsideTheDotsOnly() {
        start();
        pick(1, 4);
        waitColored();
        // wheel index 4 is the plist's 4th colour (slot 4), not a neighbour
        int[] hit = nearest(HAIR);
        assertEquals(4, hit[0]);
        // A distance under 60 to the target mean counts as recoloured; the face and background
        // points must stay within 24 of the original, which shows the colour stays inside the dot
        // polygon.
        assertTrue("far from the colour: " + hit[1], hit[1] < 60);
        assertTrue(same(FACE));
        assertTrue(same(BACK));
        assertNotNull(act.hairColorSystem.colorizer.getOutput());

        pick(1, 0); // "no colour"
        // Slot 0 has to undo the colour, so the hair pixel returns to the original.
        waitColored();
        assertTrue(same(HAIR));
    }

    /** On a 360 dp phone, where the wheel takes the right half: the tools are pressed through the window. */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void highlightsPaintedOnTheLightMaskRecolourWhereDrawnAndTheEraserTakesThemOff() {
        // Highlight mode without a light keeps the photo dimmed; choosing a light in slot 3 hides
        // the dimming view.
        start();
        pick(0, 1); // mode wheel: Highlight
        assertEquals(DotFaceView.EditModeEnum.highlight, act.displayedDotFace.getEditingMode());
        assertEquals(View.VISIBLE, act.highlightToolsView.getVisibility());
        // no light chosen yet: the tip shows and the photo dims
        assertEquals(View.VISIBLE, act.mTipLayout.getVisibility());
        assertEquals(View.VISIBLE, act.displayedDotFace.dimmingView.getVisibility());
        // back to Colour with no light chosen: the photo is lit (and takes touches) again
        pick(0, 0);
        assertEquals(DotFaceView.EditModeEnum.color, act.displayedDotFace.getEditingMode());
        assertEquals(View.GONE, act.displayedDotFace.dimmingView.getVisibility());
        pick(0, 1);
        assertEquals(View.VISIBLE, act.displayedDotFace.dimmingView.getVisibility());

        pick(1, 3);
        waitColored();
        assertEquals(View.GONE, act.displayedDotFace.dimmingView.getVisibility());
        DrawSelectorView sel = act.highlightToolsView;
        // a click with no touch before it (accessibility) picks no tool
        assertTrue(sel.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLICK, null));
        // The selector is read as four equal cells, so 2.5·sep and 3.5·sep are the centres of the
        // third and fourth cells. Example: a 400 px wide selector gives sep 100 and taps at 250
        // and 350.
        float sep = sel.getWidth() / 4f; // three brushes and the eraser
        tapInWindow(sel, 2.5f * sep, sel.getHeight() / 2f); // the largest brush
        stroke(new float[] {100, 80}, new float[] {140, 80});
        waitColored();
        assertFalse(same(HAIR));
        assertEquals(0, act.hairWheel.hairColors.get(nearest(HAIR)[0] - 1).colortype); // a blond
        // The mask's alpha holds the wheel index picked, 3, and >>> 24 reads it unsigned. Row 83
        // lies 3 photo pixels off the stroke at y = 80, so only a wide brush reaches it.
        assertEquals("the wide brush paints beside the line", 3, act.displayedDotFace.highLightPaint.getBitmap().getPixel(120, 83) >>> 24);
        assertTrue(same(new int[] {58, 150})); // hair not painted on: no hair colour chosen
        assertTrue(same(FACE));

        tapInWindow(sel, 3.5f * sep, sel.getHeight() / 2f); // the eraser
        stroke(new float[] {100, 80}, new float[] {140, 80});
        waitColored();
        assertTrue(same(HAIR));
        // The eraser clears the mask pixel fully to 0, not only its alpha index.
        assertEquals(0, act.displayedDotFace.highLightPaint.getBitmap().getPixel(120, 83));
    }

    /** A highlight pixel holds its wheel index in the mask's alpha and keeps that slot over the hair colour. */
    @Test
    public void lightMaskIndexSelectsItsOwnWheelSlot() {
        start();
        pick(0, 1);
        pick(1, 3);
        // No waitColored here: the assertion reads the mask bitmap, which the stroke has already
        // painted.
        stroke(new float[] {100, 80}, new float[] {140, 80});
        assertEquals(3, act.displayedDotFace.highLightPaint.getBitmap().getPixel(120, 80) >>> 24);
        pick(0, 0); // back to colour mode
        pick(1, 3);
        waitColored();
        int[] other = {58, 150};
        // The highlighted point and an unpainted hair point both show slot 3, since the hair
        // colour now equals the light.
        assertTrue(dist(shown().getPixel(HAIR[0], HAIR[1]), shown().getPixel(other[0], other[1])) <= 24); // the same slot
        pick(1, 4);
        waitColored();
        // After slot 4 they differ: the highlighted point keeps slot 3 from its mask, and the rest
        // takes slot 4.
        assertTrue(dist(shown().getPixel(HAIR[0], HAIR[1]), shown().getPixel(other[0], other[1])) > 24);
        assertEquals(4, nearest(other)[0]);
        pick(0, 1); // back to Highlight: the wheel shows its light again, the hair colour stays
        waitColored();
        // Returning to Highlight restores the wheel's clicked index to the light, 3, without
        // touching the hair colour, 4.
        assertEquals(3, act.hairWheel.getWheelMenu(1).getClickedIndex());
        assertEquals(4, nearest(other)[0]);
    }

    @Test
    public void adjustDragsADotAndDoneRecoloursAndRewritesThePrivateModelsPoints() throws Exception {
        start();
        // a private model saved from model 0, chosen in ModelPicker as the New Photo menu's Model button does
        DotView dots = act.displayedDotFace.displayedDot;
        // The model is saved and then picked back through the real ModelPicker result path, so the
        // editor displays a private model that has a points file.
        ModelManager.getShared().saveModel(act.originalBmp, dots.getPosition());
        act.onModelChosen(act.newPhotoHelper);
        ShadowActivity.IntentForResult sent = shadowOf(act).getNextStartedActivityForResult();
        ModelPicker picker = Robolectric.buildActivity(ModelPicker.class, sent.intent).setup().get();
        picker.onModelSelected(ModelManager.getShared().getPrivateModels().get(0));
        Vector2D[] before = dots.getPosition();
        shadowOf(act).receiveResult(sent.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The wait compares array references, so it ends only once getPosition returns a new array
        // from the loaded model.
        waitFor(() -> dots.getPosition() != before && !act.coloring);
        String pointsPath = act.mDisplayingModel.getModelPointsPath();
        assertNotNull(pointsPath);

        pick(1, 4);
        waitColored();
        int[] under = {120, 125}; // face just below the hairline dot
        assertTrue(same(under));
        menu(act, BarEnum.ADJUST);
        assertEquals(HairColorActivity.State.ADJUST, act.mCurState);
        // drag dot 11 (the hairline's middle, 120,101) down to 120,150
        float[] p = {120, 101, 120, 150};
        Matrix m = new Matrix();
        act.displayedDotFace.displayedPic.getInnerTransformMatrix(m);
        m.mapPoints(p);
        // DOWN and MOVE are sent without UP, so the magnifier is still active when it is checked.
        touch(act.displayedDotFace, MotionEvent.ACTION_DOWN, p[0], p[1]);
        touch(act.displayedDotFace, MotionEvent.ACTION_MOVE, p[2], p[3]);
        Magnifier lens = act.displayedDotFace.displayedMagnifier;
        assertTrue(lens.drawMagnifier);
        assertEquals(dots.getScaleAmount(), lens.matrixValuesScaled, 1e-4); // the photo's zoom
        // Drawing the lens alone on a fresh canvas must leave the save count at 1, its starting
        // level, so every save the lens makes is restored.
        Canvas alone = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        lens.draw(alone); // its own saves and restores pair up
        assertEquals(1, alone.getSaveCount());
        touch(act.displayedDotFace, MotionEvent.ACTION_UP, p[2], p[3]);
        assertFalse(act.displayedDotFace.displayedMagnifier.drawMagnifier);
        assertEquals(150, dots.getPosition()[11].y, 1);
        View root = act.getWindow().getDecorView(); // the screen redraws the outline
        // No assertion follows: drawing the whole window with the moved dot must simply finish
        // without throwing.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));

        // A second ADJUST press ends adjusting and switches the state to COLOR.
        menu(act, BarEnum.ADJUST); // Done
        waitColored();
        assertEquals(HairColorActivity.State.COLOR, act.mCurState);
        assertFalse(same(under)); // now inside the outline: blond like the rest of the hair
        assertEquals(0, act.hairWheel.hairColors.get(nearest(under)[0] - 1).colortype);
        // The points file is polled until dot 11's y, dragged to 150, reads above 149, because it
        // may be written after recolouring ends.
        waitFor(() -> ModelPointsManager.parsePrivateModelPoints(pointsPath).get(11).y > 149);
        assertEquals(14, ModelPointsManager.parsePrivateModelPoints(pointsPath).size());
    }

    @Test
    public void polarTogglesBetweenBeforeAndAfter() {
        start();
        pick(1, 4);
        waitColored();
        View button = act.beforeAfterPolar.findViewById(R.id.beforeAfterBtn);
        // The first click shows the original photo and the second brings back slot 4, so the
        // button toggles between the two.
        button.performClick();
        idle();
        assertTrue(same(HAIR));
        button.performClick();
        idle();
        assertEquals(4, nearest(HAIR)[0]);
    }

    @Test
    public void clearYesTakesOffColourLightsStickersAndDrawings() {
        // Every layer is built up first: colour slot 4, light slot 3, a sticker, and a red crayon
        // line across y = 300 drawn with the painting state and onColorSelected. drawFinal then
        // has to show red on that line.
        start();
        pick(1, 4);
        waitColored();
        pick(0, 1);
        pick(1, 3);
        stroke(new float[] {100, 80}, new float[] {140, 80});
        waitColored();
        act.onAddonSelected(null, Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888), "sticker"); // as AddonItemManager hands one on
        act.onStateChanged(null, ExtraBar.StateEnum.painting); // the crayon
        act.onColorSelected(null, Color.RED, 2);
        stroke(new float[] {20, 300}, new float[] {220, 300});
        Bitmap layers = Bitmap.createBitmap(240, 320, Bitmap.Config.ARGB_8888);
        act.displayedDotFace.drawFinal(new Canvas(layers));
        assertEquals(Color.RED, layers.getPixel(120, 300));

        menu(act, BarEnum.CLEAR);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing the positive button confirms the clear; idle runs its handler before the dialog
        // result is checked.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        waitColored();
        assertTrue(same(HAIR));
        assertEquals(-1, act.lastIndexUsed);
        assertEquals(-1, act.hairWheel.getSelectedHighlight());
        assertEquals(0, act.displayedDotFace.highLightPaint.getBitmap().getPixel(120, 80));
        // After the clear, drawFinal must leave all 240×320 pixels transparent, which shows the
        // sticker and the drawing are gone as well.
        layers.eraseColor(0);
        act.displayedDotFace.drawFinal(new Canvas(layers));
        int[] px = new int[240 * 320];
        layers.getPixels(px, 0, 240, 0, 0, 240, 320);
        for (int c : px) {
            assertEquals(0, c);
        }
        // the result Finalize would get has no colour either
        assertTrue(dist(act.createFinal().getPixel(HAIR[0], HAIR[1]), act.originalBmp.getPixel(HAIR[0], HAIR[1])) <= 24);
    }

    @Test
    public void rotationLaysOutTheEditorAndFinalizeAgain() {
        start();
        // Both configurations copy the current one, so only the orientation differs between them.
        Configuration land = new Configuration(act.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Configuration port = new Configuration(land);
        port.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(land);
        assertEquals(LinearLayout.VERTICAL, act.activityMenu.getBarMenu().getOrientation());
        assertEquals(View.VISIBLE, act.findViewById(R.id.adViewLand).getVisibility());
        assertEquals(View.GONE, act.findViewById(R.id.adViewPort).getVisibility());
        RelativeLayout.LayoutParams wheel = (RelativeLayout.LayoutParams) act.hairWheel.getLayoutParams();
        // In landscape the wheel sits left of the vertical menu; back in portrait that rule reads
        // 0 (removed) and ABOVE is set. The same params object is read both times.
        assertEquals(R.id.activitymenu, wheel.getRules()[RelativeLayout.LEFT_OF]);
        controller.configurationChange(port);
        assertEquals(LinearLayout.HORIZONTAL, act.activityMenu.getBarMenu().getOrientation());
        assertEquals(View.VISIBLE, act.findViewById(R.id.adViewPort).getVisibility());
        assertEquals(0, wheel.getRules()[RelativeLayout.LEFT_OF]);
        assertEquals(R.id.activitymenu, wheel.getRules()[RelativeLayout.ABOVE]);

        menu(act, BarEnum.FINALIZE);
        // Finalize is built from the intent the editor started, and its content moves from hscroll
        // to vscroll on rotation and back again.
        ActivityController<Finalize> fin = Robolectric.buildActivity(Finalize.class, shadowOf(act).getNextStartedActivity()).setup();
        ViewGroup vscroll = fin.get().findViewById(R.id.vscroll), hscroll = fin.get().findViewById(R.id.hscroll);
        assertEquals(1, hscroll.getChildCount());
        fin.configurationChange(land);
        assertEquals(LinearLayout.VERTICAL, fin.get().bottomBar.getOrientation());
        assertEquals(1, vscroll.getChildCount());
        assertEquals(0, hscroll.getChildCount());
        fin.configurationChange(port);
        assertEquals(LinearLayout.HORIZONTAL, fin.get().bottomBar.getOrientation());
        assertEquals(1, hscroll.getChildCount());
    }
}
