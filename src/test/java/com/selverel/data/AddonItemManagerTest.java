package com.selverel.data;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which files of an extras folder become items, in what order, and which carry the sku. */
@RunWith(RobolectricTestRunner.class)
public class AddonItemManagerTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared across calls but cleared at the start of every load, so it only ever holds the last
     * folder's picks.
     */
    final List<String> picked = new ArrayList<String>();

    /** Loads the folder and clicks every item; each pick is noted as "width:sku". */
    LinearLayout loadAndClickAll(String path, int freeItems, String sku, boolean reverse) {
        AddonItemManager m = new AddonItemManager(app);
        m.delegate = new AddonItemManager.Delegate() {
            public void onAddonSelected(AddonItemManager mm, Bitmap item, String iapSKU) {
                picked.add(item.getWidth() + ":" + iapSKU);
            }
        };
        LinearLayout view = new LinearLayout(app);
        picked.clear();
        m.loadFolder(view, path, freeItems, sku, reverse);
        for (int i = 0; i < view.getChildCount(); i++) view.getChildAt(i).performClick();
        return view;
    }

    /**
     * Writes PNG data, width by 2 px, whatever the file's extension. The .jpg, .jpeg and .txt
     * files therefore all hold valid images, and only the name decides which are accepted.
     */
    static void png(File file, int width) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void folderRules() throws Exception {
        // The bundled glasses asset folder is expected to hold three items.
        assertEquals(3, loadAndClickAll("asset://accessories/glasses", -1, null, false).getChildCount());

        File dir = new File(app.getCacheDir(), "addons");
        dir.mkdirs();
        png(new File(dir, "b.PNG"), 3);
        png(new File(dir, "a.jpg"), 2);
        png(new File(dir, "e.jpeg"), 4);
        png(new File(dir, "c_thumb.png"), 9);
        png(new File(dir, "d.txt"), 8);
        // images only, no thumbnails, by name; after the free ones each carries the sku
        assertEquals(3, loadAndClickAll(dir.getPath(), 1, "sku", false).getChildCount());
        // With freeItems 1, the first item by name (width 2, a.jpg) reports null and the rest
        // report the sku. b.PNG is accepted despite its upper-case extension, while c_thumb.png
        // and d.txt are left out.
        assertEquals("[2:null, 3:sku, 4:sku]", picked.toString());
        loadAndClickAll(dir.getPath(), -1, "sku", true);
        // reverse flips the name order to e, b, a, and freeItems -1 leaves every item free, so no
        // pick carries the sku.
        assertEquals("[4:null, 3:null, 2:null]", picked.toString());

        // an empty or missing folder gives no items
        File empty = new File(app.getCacheDir(), "empty");
        empty.mkdirs();
        assertEquals(0, loadAndClickAll(empty.getPath(), -1, null, false).getChildCount());
        // A path that does not exist and an asset folder that does not exist behave like an empty
        // folder rather than failing.
        assertEquals(0, loadAndClickAll(new File(dir, "none").getPath(), -1, null, false).getChildCount());
        assertEquals(0, loadAndClickAll("asset://accessories/none", -1, null, false).getChildCount());
    }
}
