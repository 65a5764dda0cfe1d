/*
 * Runs the hair recolouring of one photo. The constructor copies the photo's pixels once.
 * detectHair turns the dot outline into a hair mask through HairDetector. The setters store wheel
 * indexes and light masks. recolor snapshots all of these, runs HairColorizer on a new thread, and
 * hands the bitmap back on the main thread. A run counter makes sure that only the newest request
 * reaches the delegate. After destroy, no result is delivered.
 */
package com.selverel.haircolor.jni;

import android.graphics.Bitmap;
import android.graphics.Path;

import com.selverel.libs.utils.ThreadUtils;
import com.selverel.math.MFRect;

/**
 * The hair-recolouring pipeline for one photo: the hair mask from the dot outline, the chosen colour
 * and light slots (wheel indexes), and the light masks, recoloured off the UI thread.
 */
public class HairColorSystem {

    /**
     * Called on the main thread after a recolour, and only for the newest run; isDone is always
     * true here.
     */
    public interface Delegate {
        void onDoneColoring(HairColorSystem hcs, Bitmap output, boolean isDone);
    }

    public HairColorizer colorizer = new HairColorizer();
    public HairDetector hairDetector = new HairDetector();
    public Delegate delegate;

    private final int width, height;
    /**
     * Per-pixel arrays, width * height long; the masks hold values from 0 to 255, and highMask and
     * lowMask stay null when no valid light mask was set.
     */
    private int[] pixels, hairMask, highMask, lowMask;
    private MFRect faceBox;
    private int hairColor, highlight, lowlight;
    /** Recolours requested so far; only the newest is delivered. */
    private int runs;
    private boolean destroyed;

    /**
     * The pixels are copied out of the bitmap, so later changes to the original are not seen.
     */
    public HairColorSystem(Bitmap original, MFRect faceBox) {
        width = original.getWidth();
        height = original.getHeight();
        pixels = new int[width * height];
        original.getPixels(pixels, 0, width, 0, 0, width, height);
        this.faceBox = faceBox;
    }

    public void setFacebox(MFRect faceBox) {
        this.faceBox = faceBox;
    }

    /**
     * Reads pixels and faceBox as they are now, so setFacebox must come first for the face to be
     * left out of the colour mean; the mask is null when out of memory.
     */
    public void detectHair(Path outline) {
        hairMask = hairDetector.detect(outline, pixels, width, height, faceBox);
    }

    public void setHairColor(int wheelIndex) {
        hairColor = wheelIndex;
    }

    public void setHighlight(int wheelIndex) {
        highlight = wheelIndex;
    }

    public void setLowlight(int wheelIndex) {
        lowlight = wheelIndex;
    }

    /** The masks' alpha holds the wheel index of each painted pixel (0 = none). Either may be null. */
    public void setLights(Bitmap highlightMask, Bitmap lowlightMask) {
        highMask = alpha(highlightMask);
        lowMask = alpha(lowlightMask);
    }

    /**
     * Recolours on a background thread, then sets the output and calls the delegate with isDone on
     * the UI thread. The inputs are taken now, so later edits do not reach this run.
     */
    public void recolor() {
        // Read and written only on the calling thread and the main thread; a result whose run
        // number is no longer the latest is dropped.
        final int run = ++runs;
        // Copying the references into finals freezes this run's inputs, and destroy nulling the
        // fields does not affect a thread that is already running.
        final int[] src = pixels, hair = hairMask, high = highMask, low = lowMask;
        final int slot = hairColor, hl = highlight, ll = lowlight;
        new Thread() {
            @Override
            public void run() {
                int[] px = colorizer.recolor(src, hair, high, low, slot, hl, ll);
                // The pixels are always opaque ARGB here, because recolor sets full alpha on every
                // changed pixel and copies the others.
                final Bitmap out = Bitmap.createBitmap(px, width, height, Bitmap.Config.ARGB_8888);
                // The delivery goes back to the main thread, where runs and destroyed are also
                // changed, so the check below compares values from the same thread.
                ThreadUtils.asyncMain(new Runnable() {
                    @Override
                    public void run() {
                        // With two quick calls, run 1 finishing after run 2 finds runs == 2 and is
                        // dropped, so an older result cannot replace a newer one.
                        if (destroyed || run != runs) {
                            return;
                        }
                        colorizer.output = out;
                        if (delegate != null) {
                            delegate.onDoneColoring(HairColorSystem.this, out, true);
                        }
                    }
                });
            }
        }.start();
    }

    /**
     * Only sets flags and drops references; a thread that is still working finishes, but its
     * result is then discarded.
     */
    public void destroy() {
        destroyed = true;
        colorizer.output = null;
        pixels = hairMask = highMask = lowMask = null;
    }

    /**
     * A mask whose size differs from the photo is treated as absent and not scaled.
     */
    private int[] alpha(Bitmap mask) {
        if (mask == null || mask.getWidth() != width || mask.getHeight() != height) {
            return null;
        }
        int[] a = new int[width * height];
        mask.getPixels(a, 0, width, 0, 0, width, height);
        for (int i = 0; i < a.length; i++) {
            // Keeps only the alpha byte: 0x80ff0000 becomes 0x80, which is 128, the wheel index
            // painted at that pixel.
            a[i] >>>= 24;
        }
        return a;
    }
}
