/*
 * Recolours hair by histogram matching. jniSetupColors fills a table of target red, green and blue
 * histograms for each wheel slot. recolor ranks every hair pixel by luminance and builds one
 * lookup table per slot in use. It then blends each hair pixel toward the looked-up colour by its
 * mask alpha. xhair_recolor is a separate static tint for textures that keeps their shading.
 */
package com.selverel.haircolor.jni;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * The recolouring engine. It holds the colour table, the target histograms of each wheel slot, and
 * the latest recoloured output.
 */
public class HairColorizer {

    /** Target red, green and blue histograms by slot; slot i is wheel index i. */
    private final Map<Integer, int[][]> table = new HashMap<Integer, int[][]>();

    /**
     * Written by HairColorSystem on the main thread when a run is delivered, and cleared on
     * destroy.
     */
    Bitmap output;

    /** Run once at application start; there is nothing to set up. */
    public static void init() {
    }

    /**
     * Tints a mutable ARGB_8888 texture to the colour rgb in place. Each pixel keeps its brightness
     * relative to the texture's mean, so the shading stays; alpha is kept.
     */
    public static void xhair_recolor(Bitmap image, int[] rgb) {
        // Works on a copy of the pixels and writes them all back at the end, so the bitmap must be
        // mutable.
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h];
        image.getPixels(px, 0, w, 0, 0, w, h);
        long sum = 0;
        for (int p : px) {
            sum += luma(p);
        }
        // At least 1, so an all-black texture does not divide by zero and stays black.
        float mean = Math.max(1, sum / (float) px.length);
        for (int i = 0; i < px.length; i++) {
            // With a mean luminance of 100, a pixel of luminance 200 gets k = 2, so an rgb red of
            // 100 becomes 200, while 150 would clamp to 255.
            float k = luma(px[i]) / mean;
            // The original alpha byte is kept and only the colour bytes are replaced.
            px[i] = px[i] & 0xff000000 | clamp(rgb[0] * k) << 16 | clamp(rgb[1] * k) << 8 | clamp(rgb[2] * k);
        }
        image.setPixels(px, 0, w, 0, 0, w, h);
    }

    /** Null until a recolour has run. */
    public Bitmap getOutput() {
        return output;
    }

    /**
     * Stores the target histograms of one wheel colour (slot = wheel index, 1-based). colorHist, the
     * luminance histogram, is not needed: the channels are matched one by one.
     */
    public void jniSetupColors(int slot, int[] rHist, int[] gHist, int[] bHist, int[] colorHist) {
        // A later call for the same slot replaces that slot's histograms; all three arrays are
        // stored by reference.
        table.put(slot, new int[][] {rHist, gHist, bHist});
    }

    /**
     * Returns src with the pixels inside the hair mask (alpha 0-255 per pixel) remapped to the
     * histograms of their slot: hairSlot, or the index a light mask holds there (highlight over
     * lowlight; an index that is no slot takes the selected light). Histogram matching: each channel
     * takes the target value at the rank the pixel's luminance has among all hair pixels, so the
     * photo's shading stays. The mask alpha blends the edge; slot 0 and pixels outside stay as they are.
     */
    int[] recolor(int[] src, int[] hair, int[] high, int[] low, int hairSlot, int highlight, int lowlight) {
        // Pixels that are left out, such as those outside the mask, those with no slot, or slot 0,
        // come back unchanged from this copy.
        int[] out = src.clone();
        if (hair == null) {
            return out;
        }
        // The luminance histogram is built over hair pixels only (mask not 0, whatever its alpha),
        // so the ranks describe the hair and not the whole photo.
        double[] cdf = new double[256];
        int n = 0;
        for (int i = 0; i < src.length; i++) {
            if (hair[i] != 0) {
                cdf[luma(src[i])]++;
                n++;
            }
        }
        double acc = 0;
        for (int v = 0; v < 256; v++) {
            double c = cdf[v];
            // Midpoint rank: with four hair pixels, two at luminance 10 and two at 200, cdf[10] =
            // 0.25 and cdf[200] = 0.75; Math.max keeps an empty mask from dividing by zero.
            cdf[v] = (acc + c / 2) / Math.max(1, n);
            acc += c;
        }
        // Indexed by slot, and built only for slots that actually occur, on first use.
        int[][][] luts = new int[256][][];
        for (int i = 0; i < src.length; i++) {
            if (hair[i] == 0) {
                continue;
            }
            // The lowlight mask is applied first and the highlight mask after it, so where both
            // are painted the highlight wins.
            int slot = hairSlot;
            if (low != null && low[i] != 0) {
                slot = table.containsKey(low[i]) ? low[i] : lowlight;
            }
            if (high != null && high[i] != 0) {
                slot = table.containsKey(high[i]) ? high[i] : highlight;
            }
            // Slots 0 and above 255 are skipped; the upper bound keeps the index inside luts.
            if (slot <= 0 || slot > 255 || !table.containsKey(slot)) {
                continue;
            }
            if (luts[slot] == null) {
                luts[slot] = lut(table.get(slot), cdf);
            }
            int[][] lut = luts[slot];
            // a is the mask alpha, from 0 to 255, which fades the edge of the recolour.
            int p = src[i], l = luma(p), a = hair[i];
            // The result is forced opaque; each channel is the target value for the pixel's
            // luminance, blended by the alpha.
            out[i] = 0xff000000 | mix(p >> 16 & 255, lut[0][l], a) << 16
                    | mix(p >> 8 & 255, lut[1][l], a) << 8 | mix(p & 255, lut[2][l], a);
        }
        return out;
    }

    /** For each channel and source luminance, the target value whose cumulative share reaches cdf. */
    private static int[][] lut(int[][] hists, double[] cdf) {
        // One table per channel: row c maps a source luminance from 0 to 255 to a target value
        // from 0 to 255.
        int[][] lut = new int[3][256];
        for (int c = 0; c < 3; c++) {
            int[] hist = hists[c];
            double total = 0;
            for (int v : hist) {
                total += v;
            }
            int bin = 0;
            // bin only moves forward because cdf never decreases with l, so each channel costs one
            // pass over its histogram.
            double acc = hist.length > 0 ? hist[0] : 0;
            for (int l = 0; l < 256; l++) {
                // Stops at the first bin whose running count reaches the share; with bins [1, 1]
                // and a total of 2, cdf 0.25 stays in bin 0 and cdf 0.75 moves to bin 1.
                while (bin < hist.length - 1 && acc < cdf[l] * total) {
                    acc += hist[++bin];
                }
                // Spreads the bin index over 0 to 255, so of two bins one gives 0 and the other
                // 255; histograms with fewer than two bins map each luminance to itself.
                lut[c][l] = hist.length > 1 ? bin * 255 / (hist.length - 1) : l;
            }
        }
        return lut;
    }

    static int luma(int p) {
        // The weights add up to 256, so white gives (256 * 255) >> 8 = 255 and the result stays in
        // the range 0 to 255.
        return (77 * (p >> 16 & 255) + 150 * (p >> 8 & 255) + 29 * (p & 255)) >> 8;
    }

    private static int mix(int from, int to, int a) {
        // a = 255 gives to and a = 0 gives from; from 0 toward 200 with a = 128 gives 100, because
        // integer division rounds down.
        return from + (to - from) * a / 255;
    }

    private static int clamp(float v) {
        // Also truncates, so 199.9 becomes 199.
        return v < 0 ? 0 : v > 255 ? 255 : (int) v;
    }
}
