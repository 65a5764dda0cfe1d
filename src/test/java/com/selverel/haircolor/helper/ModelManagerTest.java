/*
 * Exercises the singleton that stores user-made models. saveModel writes an image and a points
 * file under the cache directory and records both paths in an index that a fresh singleton reads
 * back. The tests clear the static mSelf before each case and again mid-test, so each getShared
 * after a reset rebuilds from disk alone, like an app restart. Deletion, in-place rewriting of
 * points, the single camera cache file and the bundled default models are all checked against that
 * on-disk state.
 */
package com.selverel.haircolor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selverel.haircolor.data.Model;
import com.selverel.libs.PhoneCameraHelper;
import com.selverel.math.Vector2D;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Private models on disk (image, points file, index) and the default models. */
@RunWith(RobolectricTestRunner.class)
public class ModelManagerTest {

    @Before
    public void freshManager() {
        // Clearing the shared instance makes getShared load the index again instead of reusing
        // state left by an earlier test.
        ModelManager.mSelf = null;
    }

    /**
     * Coordinates are compared exactly (delta 0), so values such as 1.5 and 3.25 must round-trip
     * through the points file without loss.
     */
    static void assertPoints(Vector2D[] expected, List<Vector2D> actual) {
        assertEquals(expected.length, actual.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i].x, actual.get(i).x, 0);
            assertEquals(expected[i].y, actual.get(i).y, 0);
        }
    }

    @Test
    public void saveIndexDeleteAndPointsFile() throws Exception {
        Bitmap photo = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF336699);
        Vector2D[] pts = {new Vector2D(1.5f, 2), new Vector2D(28, 3.25f), new Vector2D(10, 19)};
        File images = new File(ModelManager.getCacheDir(), "bitmaps");
        images.mkdirs();
        // a name taken under another extension is taken
        new File(images, "model_image0.jpg").createNewFile();

        ModelManager.ModelDataWrapper a = ModelManager.getShared().saveModel(photo, pts);
        ModelManager.ModelDataWrapper b = ModelManager.getShared().saveModel(photo, new Vector2D[] {pts[2]});
        // Image and points files are numbered separately: the first save takes image 1 but coords
        // 0, and the second save takes image 2.
        assertEquals("model_image1.png", new File(a.imagePath).getName());
        assertEquals("model_coords0.txt", new File(a.pointsPath).getName());
        assertEquals("model_image2.png", new File(b.imagePath).getName());
        // The exact size of the points file is pinned for these three points, so any change to its
        // format shows up here.
        assertEquals(24, new File(a.pointsPath).length());
        Bitmap saved = PhoneCameraHelper.decodeFileForIP(a.imagePath);
        // Reading the bottom-right pixel (29, 19) proves the full 30x20 size was kept, with the
        // exact colour.
        assertEquals(0xFF336699, saved.getPixel(29, 19));
        assertPoints(pts, ModelPointsManager.parsePrivateModelPoints(a.pointsPath));

        // the index survives a restart; delete matches by paths and removes the files
        ModelManager.mSelf = null;
        List<Model> models = ModelManager.getShared().getPrivateModels();
        assertEquals(2, models.size());
        // The index keeps save order, so b, saved second, is at position 1.
        assertEquals(b.imagePath, models.get(1).getModelImagePath());
        assertEquals(b.pointsPath, models.get(1).getModelPointsPath());
        // A new wrapper carrying equal paths is enough here, so deleteModel matches by path, not
        // by object identity.
        assertTrue(ModelManager.getShared().deleteModel(new ModelManager.ModelDataWrapper(a.imagePath, a.pointsPath)));
        assertFalse(new File(a.imagePath).exists() || new File(a.pointsPath).exists());
        ModelManager.mSelf = null;
        models = ModelManager.getShared().getPrivateModels();
        assertEquals(1, models.size());
        assertEquals(b.pointsPath, models.get(0).getModelPointsPath());
        // the freed name is taken again
        ModelManager.ModelDataWrapper c = ModelManager.getShared().saveModel(photo, pts);
        // The delete freed coords0, so the next save takes that number again.
        assertEquals("model_coords0.txt", new File(c.pointsPath).getName());

        // the points file is rewritten in place (Adjust on a saved model)
        Vector2D[] moved = {new Vector2D(7, 8), new Vector2D(-1, 0.5f)};
        assertTrue(ModelManager.updateCoordinate(moved, b.pointsPath));
        assertPoints(moved, ModelPointsManager.parsePrivateModelPoints(b.pointsPath));
        // A null path gives false rather than an exception.
        assertFalse(ModelManager.updateCoordinate(moved, null));
        // A null or missing points file reads as an empty list instead of throwing.
        assertTrue(ModelPointsManager.parsePrivateModelPoints(null).isEmpty());
        assertTrue(ModelPointsManager.parsePrivateModelPoints(a.pointsPath + ".gone").isEmpty());

        // the camera / new-photo cache is one file, replaced on each call
        String cached = ModelManager.cacheBitmap(photo);
        // Both calls return the same path, and the file then holds the second, 8-pixel-wide bitmap
        // instead of the 30-pixel one.
        assertEquals(cached, ModelManager.cacheBitmap(Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888)));
        assertEquals(8, PhoneCameraHelper.decodeFileForIP(cached).getWidth());
    }

    @Test
    public void emptyIndexReadsAsNoSavedModels() throws Exception {
        // An index file that exists but is empty must read as no models rather than fail to parse.
        File index = ModelManager.getModelDataWrapperFile();
        index.getParentFile().mkdirs();
        assertTrue(index.createNewFile());
        assertTrue(ModelManager.getShared().getPrivateModels().isEmpty());
    }

    @Test
    public void defaultModelsHaveTheirDotsInsideTheirImages() throws Exception {
        List<Model> models = ModelManager.getShared().getDefaultModels();
        assertEquals(5, models.size());
        for (int i = 0; i < 5; i++) {
            Model m = models.get(i);
            assertEquals("asset://models/model" + i + ".png", m.getModelImagePath());
            int n = m.getModelPoints().size();
            assertTrue(n == 14 || n == 17 || n == 20);
            Bitmap image = PhoneCameraHelper.decodeFileForIP(m.getModelImagePath());
            assertNotNull(image);
            for (Vector2D p : m.getModelPoints()) {
                // Every point lies inside the decoded image, strictly below its width and height.
                assertTrue(p.x >= 0 && p.y >= 0 && p.x < image.getWidth() && p.y < image.getHeight());
            }
        }
    }
}
