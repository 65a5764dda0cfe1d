/*
 * Tests DotView, which places a given number of outline dots around a face box and moves them on
 * touch. The @Before step gives it a blank 600 by 800 photo and waits for the delegate's finish
 * callback, because detection completes asynchronously. With no face found, the box sits centred
 * in the photo. The touch test keeps the array returned by getPosition and reads it after each
 * drag, so it relies on DotView updating those Vector2D objects in place.
 */
package com.selverel.haircolor;

import static com.selverel.Helpers.touch;
import static com.selverel.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;

import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The outline dots: where they are placed around the face box, and how touches move them. */
@RunWith(RobolectricTestRunner.class)
public class DotViewTest {
    static final int W = 600, H = 800;
    DotView dots;
    /**
     * Counts onFaceDetectionFinishes calls; exactly one is expected per setDimensions.
     */
    int finished;

    @Before
    public void detectFace() throws Exception {
        dots = new DotView(RuntimeEnvironment.getApplication());
        dots.setDelegate(new DotView.Delegate() {
            public void onFaceDetectionStarts() {
            }

            public void onFaceDetectionFinishes(MFRect faceRect) {
                finished++;
            }
        });
        // no face is found in a plain photo: the default box is used
        dots.setDimensions(Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888), null);
        waitFor(() -> finished > 0);
        assertEquals(1, finished);
    }

    @Test
    public void dotsAreLaidAroundTheFaceBoxInsideThePhoto() {
        // x1 + x2 equal to the width means the box is centred horizontally. For example, 150 and
        // 450 in a 600 px photo.
        assertEquals(W, dots.faceRectX1 + dots.faceRectX2, 1);
        assertEquals(H, dots.faceRectY1 + dots.faceRectY2, 1);
        for (int n : new int[] {14, 17}) {
            dots.setNumDots(n);
            Vector2D[] pos = dots.getPosition();
            assertEquals(n, pos.length);
            float minX = W, maxX = 0, minY = H;
            for (Vector2D p : pos) {
                assertTrue(n + ": " + p.x + "," + p.y, p.x >= 0 && p.y >= 0 && p.x <= W && p.y <= H);
                minX = Math.min(minX, p.x);
                maxX = Math.max(maxX, p.x);
                minY = Math.min(minY, p.y);
            }
            // the hair goes round the face: wider than the box and above it
            assertTrue(minX < dots.faceRectX1 && maxX > dots.faceRectX2 && minY < dots.faceRectY1);
            // minX + maxX near W, within 2 px, means the dots spread symmetrically about the
            // vertical centre line.
            assertEquals(W, minX + maxX, 2);
        }
    }

    void drag(float x, float y, float dx, float dy) {
        touch(dots, MotionEvent.ACTION_DOWN, x, y);
        touch(dots, MotionEvent.ACTION_MOVE, x + dx, y + dy);
        touch(dots, MotionEvent.ACTION_UP, x + dx, y + dy);
    }

    /**
     * Copies are needed because pos is the live array that the view changes during drags.
     */
    static Vector2D[] copy(Vector2D[] pos) {
        Vector2D[] c = new Vector2D[pos.length];
        for (int i = 0; i < pos.length; i++) c[i] = new Vector2D(pos[i]);
        return c;
    }

    /**
     * only < 0 expects every dot to be shifted by dx, dy. Otherwise only that index moves and
     * every other dot must stay put within 0.01.
     */
    static void assertMoved(Vector2D[] before, Vector2D[] after, int only, float dx, float dy) {
        for (int i = 0; i < before.length; i++) {
            boolean moves = only < 0 || i == only;
            assertEquals("x" + i, before[i].x + (moves ? dx : 0), after[i].x, 0.01);
            assertEquals("y" + i, before[i].y + (moves ? dy : 0), after[i].y, 0.01);
        }
    }

    @Test
    public void touchesMoveOneDotOrTheWholeOutline() {
        dots.setNumDots(14);
        Vector2D[] pos = dots.getPosition();
        Vector2D[] before = copy(pos);
        // near a dot: that dot follows the finger
        drag(pos[4].x + 3, pos[4].y - 2, 10, 20);
        assertMoved(before, pos, 4, 10, 20);
        // a dot is kept inside the photo
        drag(pos[0].x, pos[0].y, -W, 0);
        assertEquals(0, pos[0].x, 0);

        // inside the outline, away from the dots: all dots move together (Polygon.contains)
        dots.getPath(); // as onDraw does
        before = copy(pos);
        // The midpoint of dots 5 and 10 lies inside the outline and away from every dot.
        drag((pos[5].x + pos[10].x) / 2, (pos[5].y + pos[10].y) / 2, 5, -5);
        assertMoved(before, pos, -1, 5, -5);

        // outside the outline: no dot moves
        before = copy(pos);
        // A point 20 px above the bottom centre lies outside the outline.
        drag(W / 2f, H - 20, 30, 30);
        assertMoved(before, pos, -1, 0, 0);
    }
}
