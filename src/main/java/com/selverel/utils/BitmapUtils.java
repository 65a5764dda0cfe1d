/*
 * Reads an image in two passes over the same source: a bounds-only decode to learn its size, then
 * a full decode with a subsampling factor chosen from that size. Sources are given as
 * ReopenableStream so that each pass gets a fresh stream. createReopenable picks the opener from
 * the string's prefix and relies on AppKeys' Context for assets and content.
 */
package com.selverel.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes images from "asset://" URIs, "file://" URIs, "content://" URIs, plain file paths or asset
 * paths, under a pixel budget of size x size.
 */
public class BitmapUtils {
    static final String ASSET = "asset://";

    /** An image source that can be opened more than once, e.g. once for the bounds and once for the pixels. */
    public interface ReopenableStream {
        /** Opens the source again; the caller closes the stream. */
        InputStream open() throws IOException;
    }

    public static ReopenableStream createReopenable(final String uri) {
        return new ReopenableStream() {
            public InputStream open() throws IOException {
                Context c = AppKeys.getContext();
                // Schemes are tested in turn and the first match opens the stream; a string with
                // none of them falls through to a plain file path at the end.
                if (uri.startsWith(ASSET)) return c.getAssets().open(uri.substring(ASSET.length()));
                if (uri.startsWith("content://")) return c.getContentResolver().openInputStream(Uri.parse(uri));
                if (uri.startsWith("file://")) return new FileInputStream(Uri.parse(uri).getPath());
                return new FileInputStream(uri);
            }
        };
    }

    /**
     * Decodes with the smallest power-of-two subsampling that keeps the image within size x size
     * pixels (no limit when size <= 0). opts may be null. Throws IOException when the source
     * cannot be read or is not an image.
     */
    public static Bitmap decode(ReopenableStream s, BitmapFactory.Options opts, int size) throws IOException {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The bounds pass allocates no pixels; it only fills outWidth and outHeight, which stay
        // non-positive when the data is not a decodable image.
        InputStream in = s.open();
        try {
            BitmapFactory.decodeStream(in, null, bounds);
        } finally {
            in.close();
        }
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) throw new IOException("not an image");
        if (opts == null) opts = new BitmapFactory.Options();
        // Reset even when the caller passed opts, because the loop doubles whatever value it
        // starts from.
        opts.inSampleSize = 1;
        // Integer division gives the subsampled size rounded down, and the long casts keep
        // width*height and size*size from overflowing int. For 4000x3000 with size 1024 (1048576
        // px), the factor goes 1 (12000000 px), then 2 (3000000), then 4 (750000), so inSampleSize
        // ends at 4.
        while (size > 0 && (long) (bounds.outWidth / opts.inSampleSize) * (bounds.outHeight / opts.inSampleSize) > (long) size * size) {
            opts.inSampleSize *= 2;
        }
        in = s.open();
        try {
            Bitmap b = BitmapFactory.decodeStream(in, null, opts);
            // decodeStream returns null rather than throwing on bad data, so null is turned into
            // the documented IOException.
            if (b == null) throw new IOException("could not decode the image");
            return b;
        } finally {
            in.close();
        }
    }

    public static Bitmap decode(String uri, BitmapFactory.Options opts, int size) throws IOException {
        return decode(createReopenable(uri), opts, size);
    }

    /** assetPath has no scheme, e.g. "HairColor/blond/blond1.png". */
    public static Bitmap decodeAsset(final AssetManager assets, final String assetPath, BitmapFactory.Options opts, int size) throws IOException {
        return decode(new ReopenableStream() {
            public InputStream open() throws IOException {
                return assets.open(assetPath);
            }
        }, opts, size);
    }

    /** Decodes the whole image; null when it cannot be read. */
    public static Bitmap easyDecode(String uri) {
        // size 0 disables the subsampling loop, so a large photo is decoded at full resolution.
        try {
            return decode(uri, null, 0);
        } catch (IOException e) {
            return null;
        }
    }
}
