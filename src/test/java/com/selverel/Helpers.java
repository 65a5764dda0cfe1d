package com.selverel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

/** What the tests share: the main looper, a bounded wait, touches, and the media scanner. */
public class Helpers {

    /**
     * The media provider, which Android asks to scan a file:// camera output of a targetSdk 22 app
     * (Intent.maybeConvertFileToContentUri): it answers with a URI that writes to the scanned file.
     */
    public static class MediaScanner extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }
        /**
         * The other provider operations are not used and give empty answers.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        // Idles before each check so that work posted by the code under test gets a chance to run;
        // the 5 ms sleep lets background threads progress between rounds.
        while (true) {
            idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                // fail throws AssertionError, which ends the loop.
                fail("timed out");
            }
            SystemClock.sleep(5);
        }
    }

    /** A finger's tap at (x, y) in v, dispatched through its window's root (the decor view). */
    public static void tapInWindow(View v, float x, float y) {
        int[] at = new int[2];
        // x and y are relative to v; adding v's offset in the window gives root coordinates, so
        // the root's hit testing has to route the touch down to v.
        v.getLocationInWindow(at);
        touch(v.getRootView(), MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y);
        touch(v.getRootView(), MotionEvent.ACTION_UP, at[0] + x, at[1] + y);
        // Runs whatever the tap posted, such as the click the view queues on ACTION_UP.
        idle();
    }

    public static void touch(View v, int action, float x, float y) {
        // Down time and event time are 0 with no meta keys; the event is recycled after dispatch,
        // as MotionEvent.obtain requires.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
