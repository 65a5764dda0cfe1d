/*
 * Drives the hair engine on a 40x40 synthetic photo. A grey square shaded along x plays the hair,
 * and a square Path over it becomes the mask. Slots are filled with histograms through the
 * colorizer and a slot is chosen. recolor then runs asynchronously, so the recolor helper installs
 * a delegate and waits until it delivers the output. The tests check that only masked pixels
 * change, that brightness order survives histogram matching, that highlight strokes pick their own
 * slot and that slot 0 leaves the photo as it was; a separate test covers the texture tint.
 */
package com.selverel.haircolor.jni;

import static com.selverel.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The hair engine: the dot-path mask and the histogram-matching recolour. */
@RunWith(RobolectricTestRunner.class)
public class HairColorSystemTest {
    static final int W = 40, H = 40;

    /** A histogram with all its pixels spread evenly over [from, to]. */
    static int[] hist(int from, int to) {
        // Each bin from "from" to "to" inclusive gets 10 pixels; for example, hist(180, 220) fills
        // 41 bins.
        int[] h = new int[256];
        for (int v = from; v <= to; v++) h[v] = 10;
        return h;
    }

    /** Sets up slot with the given channel ranges. */
    static void slot(HairColorSystem hcs, int slot, int r0, int r1, int g0, int g1, int b0, int b1) {
        // The fourth histogram is always the full 0..255 range, so slots differ only in their
        // three channel ranges.
        hcs.colorizer.jniSetupColors(slot, hist(r0, r1), hist(g0, g1), hist(b0, b1), hist(0, 255));
    }

    /** Runs recolor and waits for the delegate on the main looper. */
    static Bitmap recolor(HairColorSystem hcs) throws InterruptedException {
        final Bitmap[] got = new Bitmap[1];
        // The one-element array lets the callback hand its bitmap out of the anonymous class;
        // waitFor polls until it is set.
        hcs.delegate = new HairColorSystem.Delegate() {
            public void onDoneColoring(HairColorSystem s, Bitmap output, boolean isDone) {
                assertTrue(isDone);
                got[0] = output;
            }
        };
        hcs.recolor();
        waitFor(() -> got[0] != null);
        // The delivered bitmap must be the colorizer's own output object.
        assertSame(got[0], hcs.colorizer.getOutput());
        return got[0];
    }

    /** A photo of grey hair shaded left (dark) to right (light) in the square 10..30, blue elsewhere. */
    static Bitmap photo() {
        Bitmap b = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF2040C0);
        for (int x = 10; x < 30; x++)
            for (int y = 10; y < 30; y++) {
                // Grey runs from 60 + 4*10 = 100 at x = 10 to 60 + 4*29 = 176 at x = 29, so
                // brightness rises left to right.
                int v = 60 + x * 4;
                b.setPixel(x, y, 0xFF000000 | v << 16 | v << 8 | v);
            }
        return b;
    }

    static Path square() {
        Path p = new Path();
        // The path covers 10..30 on both axes, the same square the photo's grey fills.
        p.addRect(10, 10, 30, 30, Path.Direction.CW);
        return p;
    }

    @Test
    public void maskIsThePathsInside() {
        Bitmap mask = HairDetector.generateMaskWithPath(square(), W, H);
        assertEquals(W, mask.getWidth());
        // Only alpha is read: 255 inside the path and 0 outside; (11, 28) probes close to the
        // edge.
        assertEquals(255, mask.getPixel(20, 20) >>> 24);
        assertEquals(255, mask.getPixel(11, 28) >>> 24);
        assertEquals(0, mask.getPixel(5, 20) >>> 24);
        assertEquals(0, mask.getPixel(20, 35) >>> 24);
    }

    @Test
    public void recolorMatchesTheSlotInsideTheMaskOnly() throws Exception {
        Bitmap photo = photo();
        HairColorSystem hcs = new HairColorSystem(photo, null);
        slot(hcs, 1, 180, 220, 40, 80, 20, 40);
        slot(hcs, 2, 240, 250, 240, 250, 100, 110);
        // No output exists before the first recolor.
        assertNull(hcs.colorizer.getOutput());
        hcs.detectHair(square());
        hcs.setHairColor(1);
        Bitmap out = recolor(hcs);

        int prevR = -1;
        // Columns 11..28 of row 20 stay one pixel inside the square's edges.
        for (int x = 11; x < 29; x++) {
            int p = out.getPixel(x, 20);
            int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
            assertTrue("r " + r, r >= 180 && r <= 220);
            assertTrue("g " + g, g >= 40 && g <= 80);
            assertTrue("b " + b, b >= 20 && b <= 40);
            // the shading keeps its order
            assertTrue(r >= prevR);
            prevR = r;
        }
        // matched: the darkest hair takes the low end of the target, the lightest the high end
        assertTrue((out.getPixel(11, 20) >> 16 & 255) < 190);
        assertTrue((out.getPixel(28, 20) >> 16 & 255) > 210);
        // (5, 5) and (35, 20) lie outside the mask and must come back unchanged.
        assertEquals(photo.getPixel(5, 5), out.getPixel(5, 5));
        assertEquals(photo.getPixel(35, 20), out.getPixel(35, 20));

        // a highlight stroke holds its wheel index: those pixels take that slot
        Bitmap high = Bitmap.createBitmap(W, H, Bitmap.Config.ALPHA_8);
        Paint paint = new Paint();
        // Alpha 2 selects slot 2, whose blue is 100..110, for rows 10..15. Row 25 is outside the
        // stroke and keeps slot 1, whose blue is 20..40.
        paint.setAlpha(2);
        new Canvas(high).drawRect(10, 10, 30, 15, paint);
        hcs.setLights(high, null);
        out = recolor(hcs);
        assertTrue((out.getPixel(20, 12) & 255) >= 100);
        assertTrue((out.getPixel(20, 25) & 255) <= 40);

        // slot 0 is "no colour"
        hcs.setLights(null, null);
        hcs.setHairColor(0);
        out = recolor(hcs);
        for (int x = 0; x < W; x += 3)
            assertEquals(photo.getPixel(x, 20), out.getPixel(x, 20));
    }

    @Test
    public void xhairRecolorTintsKeepingShading() {
        Bitmap tex = Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888);
        int[] greys = {50, 90, 110, 150};
        // Multiplying by 0x010101 copies one grey byte into R, G and B.
        for (int i = 0; i < 4; i++) tex.setPixel(i, 0, 0xFF000000 | greys[i] * 0x010101);
        // Target 160, 80, 40: G is half of R and B a quarter, which the checks below test within
        // 2.
        HairColorizer.xhair_recolor(tex, new int[] {160, 80, 40});
        int prev = -1;
        for (int i = 0; i < 4; i++) {
            int p = tex.getPixel(i, 0);
            int r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
            assertEquals(0xFF, p >>> 24);
            assertEquals(r / 2.0, g, 2);
            assertEquals(r / 4.0, b, 2);
            assertTrue(r > prev);
            prev = r;
        }
        // the mean brightness lands on the colour
        int mid = (tex.getPixel(1, 0) >> 16 & 255) + (tex.getPixel(2, 0) >> 16 & 255);
        // The middle greys 90 and 110 average 100, the mean of all four, so their recoloured reds
        // should sum to about 2 x 160 = 320.
        assertEquals(320, mid, 4);
    }
}
