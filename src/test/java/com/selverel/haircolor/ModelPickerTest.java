/*
 * Tests ModelPicker as the editor opens it. setUp resets the ModelManager singleton, marks storage
 * mounted, saves one private model (a blank 60×80 photo with three points), starts the editor and
 * follows New Photo item 0 to capture the picker intent. Each test builds the picker from that
 * intent through picker(), which settles pending tasks so both grids are filled. The tests then
 * check the result code and the serialized Model returned, or what deleting removes from the grid
 * and from disk.
 */
package com.selverel.haircolor;

import static com.selverel.haircolor.NewPhotoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;

import com.selverel.haircolor.data.Model;
import com.selverel.haircolor.helper.ModelManager;
import com.selverel.math.Vector2D;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** ModelPicker, opened from the editor's New Photo / Model. */
@RunWith(RobolectricTestRunner.class)
public class ModelPickerTest {

    HairColorActivity editor;
    Intent toPicker;
    ModelManager.ModelDataWrapper privateModel;

    @Before
    public void setUp() throws Exception {
        ModelManager.mSelf = null;
        // Set before saveModel, the first call in setUp that uses ModelManager.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Bitmap photo = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        privateModel = ModelManager.getShared().saveModel(photo,
                new Vector2D[] {new Vector2D(10, 10), new Vector2D(50, 10), new Vector2D(30, 70)});
        editor = NewPhotoTest.start();
        toPicker = NewPhotoTest.pick(editor, 0);
        // Item 0 of the New Photo popup has to start ModelPicker.
        assertEquals(ModelPicker.class.getName(), toPicker.getComponent().getClassName());
    }

    ModelPicker picker() throws Exception {
        ModelPicker picker = Robolectric.buildActivity(ModelPicker.class, toPicker).setup().get();
        // Waits for pending AsyncTasks so both grids are populated before tests count tiles.
        settle();
        return picker;
    }

    static ViewGroup grid(Activity a, int selector) {
        // Both selector layouts contain a grid with the same id, so the lookup is scoped to the
        // selector to tell default tiles from private ones.
        return a.findViewById(selector).findViewById(R.id.privatemodel_selector_grid);
    }

    @Test
    public void chooseDefaultModel() throws Exception {
        ModelPicker picker = picker();
        assertEquals(HairColorApplication.modelImages.length, grid(picker, R.id.defaultModelLayout).getChildCount());
        // Exactly one private tile, the model saved in setUp.
        assertEquals(1, grid(picker, R.id.privateModelLayout).getChildCount());

        grid(picker, R.id.defaultModelLayout).getChildAt(1).performClick();
        ShadowActivity shadow = shadowOf(picker);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Model chosen = (Model) shadow.getResultIntent().getSerializableExtra(ModelPicker.Params.modelObject.name());
        assertEquals(HairColorApplication.modelImages[1], chosen.getModelImagePath());
        // Default model 1 arrives with its 17 points, unlike the private model's 3.
        assertEquals(17, chosen.getModelPoints().size());

        // The picker's result intent is handed to the editor as an activity result; settle() waits
        // for the model to load before the editor's state is checked.
        shadowOf(editor).receiveResult(toPicker, Activity.RESULT_OK, shadow.getResultIntent());
        settle();
        assertEquals(HairColorApplication.modelImages[1], editor.mDisplayingModel.getModelImagePath());
        assertEquals(17, editor.displayedDotFace.displayedDot.getPosition().length);
        assertEquals(HairColorActivity.State.COLOR, editor.mCurState);
    }

    @Test
    public void choosePrivateModelReadsItsPointsFile() throws Exception {
        ModelPicker picker = picker();
        grid(picker, R.id.privateModelLayout).getChildAt(0).performClick();
        Model chosen = (Model) shadowOf(picker).getResultIntent().getSerializableExtra(ModelPicker.Params.modelObject.name());
        assertEquals(privateModel.imagePath, chosen.getModelImagePath());
        assertEquals(3, chosen.getModelPoints().size());
        // Point 1 was saved as (50, 10); a delta of 0 requires the points file to read back
        // exactly.
        assertEquals(50f, chosen.getModelPoints().get(1).x, 0f);
    }

    @Test
    public void deleteModeDeletesPrivateModel() throws Exception {
        ModelPicker picker = picker();
        picker.findViewById(R.id.deleteBtn).performClick();
        ViewGroup tile = (ViewGroup) grid(picker, R.id.privateModelLayout).getChildAt(0);
        // In delete mode each private tile shows a delete control as its second child.
        View delete = tile.getChildAt(1);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();

        assertEquals(0, grid(picker, R.id.privateModelLayout).getChildCount());
        assertTrue(ModelManager.getShared().getPrivateModels().isEmpty());
        assertFalse(new File(privateModel.imagePath).exists());
        assertFalse(new File(privateModel.pointsPath).exists());
        assertFalse(picker.isFinishing());
        // Clearing mSelf and asking again shows the deletion reached storage and is not only in
        // memory.
        ModelManager.mSelf = null;
        assertTrue(ModelManager.getShared().getPrivateModels().isEmpty());
    }

    @Test
    public void cancelReturnsNothing() throws Exception {
        ModelPicker picker = picker();
        ((ViewGroup) picker.findViewById(R.id.deleteBtn).getParent()).getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
        // Cancelling must give RESULT_CANCELED with no intent, so the editor receives no model.
        assertNull(shadowOf(picker).getResultIntent());
    }
}
