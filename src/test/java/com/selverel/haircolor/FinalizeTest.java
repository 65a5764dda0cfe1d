/*
 * Drives Finalize as the editor opens it, checking its split before/after view, its bottom bar
 * actions and its offline behaviour. open registers a handler for the send intents, mounts
 * external storage, and colours the photo in HairColorActivity with wheel colour 3. It then builds
 * Finalize from the intent the editor started for a result. press finds bar items by their text
 * and idles after clicking. The main test runs Save, Email, posting, Share and Back in one
 * sequence, since later steps compare their output with the file Save wrote. png checks each
 * file's signature before decoding it, so sizes can be compared.
 */
package com.selverel.haircolor;

import static com.selverel.Helpers.idle;
import static com.selverel.Helpers.touch;
import static com.selverel.Helpers.waitFor;
import static com.selverel.haircolor.NewPhotoTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import com.selverel.haircolor.activities.haircoloractivity.HairColorActivityMenuBar.BarEnum;
import com.selverel.libs.widget.BarMenu;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Finalize, opened from the editor's Finalize menu. */
@RunWith(RobolectricTestRunner.class)
public class FinalizeTest {

    static void handles(String action) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.mail";
        info.activityInfo.name = "com.example.mail.Send";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(action).setType("image/*"), info);
    }

    /** The editor with wheel colour 3 applied, then Finalize as the editor opens it. */
    static Finalize open() throws Exception {
        handles(Intent.ACTION_SEND_MULTIPLE);
        handles(Intent.ACTION_SEND);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        HairColorActivity editor = NewPhotoTest.start();
        editor.hairWheel.hairSelected(3);
        // Colouring runs in the background, and Finalize must receive the coloured result, so the
        // test waits for coloring to clear.
        waitFor(() -> !editor.coloring);
        assertFalse(editor.coloring);
        NewPhotoTest.menu(editor, BarEnum.FINALIZE);
        // A start for a result also appears in the plain started queue. Taking it from both queues
        // keeps later checks of the plain queue from seeing it.
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(intent, shadowOf(editor).getNextStartedActivity());
        Finalize f = Robolectric.buildActivity(Finalize.class, intent).setup().get();
        idle();
        return f;
    }

    static void press(Finalize f, String label) {
        BarMenu bar = f.bottomBar;
        for (int i = 0; i < bar.getItemCount(); i++) {
            // Compares the visible text exactly, and clicks every item that matches.
            if (label.equals(((android.widget.TextView) bar.getChildAt(i)).getText().toString()))
                bar.getChildAt(i).performClick();
        }
        idle();
    }

    static Bitmap render(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    static Bitmap png(File file) throws Exception {
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            // Bytes 1 to 3 of a PNG signature are the ASCII letters PNG, so a file in any other
            // format fails here rather than at decode.
            in.read(head);
        }
        assertEquals("PNG", new String(head, 1, 3, "US-ASCII"));
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    @Test
    public void finalizeSavesMailsPostsSharesAndGoesBack() throws Exception {
        Finalize f = open();
        assertEquals(3, f.color); // the wheel colour picked in the editor
        assertEquals(5, f.bottomBar.getItemCount());
        assertEquals(View.VISIBLE, f.findViewById(R.id.haircolor1).getVisibility());
        assertNotNull(f.hairColors[0].bitmap);
        assertEquals(View.GONE, f.findViewById(R.id.haircolor2).getVisibility());

        // the split: all "after" once dragged to the left edge, all "before" at the right edge
        View split = f.doubleView;
        // as large as the photo's fit allows: the full width, or the full height above the swatches
        int fitHeight = Math.round(split.getWidth() * (float) f.beforeBMP.getHeight() / f.beforeBMP.getWidth());
        assertEquals(Math.min(fitHeight, f.findViewById(R.id.displayhaircolor).getTop()), split.getHeight(), 1);
        float y = split.getHeight() / 2f;
        touch(split, MotionEvent.ACTION_DOWN, split.getWidth() / 2f, y);
        // Moving to minus the view width pushes the divider past the left edge, as far as it can
        // go.
        touch(split, MotionEvent.ACTION_MOVE, -split.getWidth(), y);
        touch(split, MotionEvent.ACTION_UP, -split.getWidth(), y);
        Bitmap allAfter = render(split);
        touch(split, MotionEvent.ACTION_DOWN, split.getWidth() / 2f, y);
        touch(split, MotionEvent.ACTION_MOVE, 2f * split.getWidth(), y);
        touch(split, MotionEvent.ACTION_UP, 2f * split.getWidth(), y);
        // The two renders must differ, so the divider's position changes what is drawn.
        assertFalse(allAfter.sameAs(render(split)));

        press(f, "Save");
        settle();
        // Save writes the after image as a PNG to savedTo, at full width.
        assertEquals(f.afterBMP.getWidth(), png(f.savedTo).getWidth());
        assertTrue(f.savedTo.getParent().endsWith("SelveRel"));

        press(f, "Email");
        Intent chooser = shadowOf(f).getNextStartedActivity();
        // The chooser carries the actual send intent in EXTRA_INTENT.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // There are two attachments in order, the before image then the after image, told apart by
        // height.
        assertEquals(2, files.size());
        assertEquals(f.beforeBMP.getHeight(), png(new File(files.get(0).getPath())).getHeight());
        assertEquals(f.afterBMP.getHeight(), png(new File(files.get(1).getPath())).getHeight());

        press(f, "Facebook");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog writes the post into the outbox folder under the app's external
        // files directory.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        File[] posted = new File(f.getExternalFilesDir(null), "facebook/outbox").listFiles();
        // After sorting by name, the image comes first and the description text second.
        Arrays.sort(posted);
        assertEquals(2, posted.length);
        assertTrue(FileUtils.contentEquals(f.savedTo, posted[0]));
        assertEquals(f.getString(R.string.facebookdescription), FileUtils.readFileToString(posted[1], "UTF-8"));

        press(f, "Share");
        Intent share = shadowOf(f).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        Uri shared = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Share sends a single PNG of the after image through a chooser.
        assertEquals(f.afterBMP.getWidth(), png(new File(shared.getPath())).getWidth());

        // storage that takes no file: a toast, and no share of the earlier file
        File storage = f.getExternalFilesDir(null);
        // Replacing the external files directory with a plain file makes every write under it
        // fail.
        FileUtils.deleteDirectory(storage);
        assertTrue(storage.createNewFile());
        press(f, "Share");
        // Nothing is started, so the earlier file is not reshared; the low-memory toast appears
        // instead.
        assertNull(shadowOf(f).getNextStartedActivity());
        assertEquals(f.getString(R.string.memoryinphone), ShadowToast.getTextOfLatestToast());
        // Removes the plain file so the directory can be created again later.
        FileUtils.forceDelete(storage);

        press(f, "Back");
        assertTrue(f.isFinishing());
        // Back finishes with RESULT_CANCELED, which is also the value when no result was set.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(f).getResultCode());
    }

    @Test
    public void offlineMailShareAndPostSendNothing() throws Exception {
        Finalize f = open();
        ConnectivityManager cm = (ConnectivityManager) f.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the connectivity check sees as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        press(f, "Email");
        press(f, "Share");
        assertNull(shadowOf(f).getNextStartedActivity());
        // Neither press starts an activity; only the latest toast, from Share, is checked against
        // the literal text.
        assertEquals("Feature requires an internet connection", ShadowToast.getTextOfLatestToast());
        press(f, "Facebook");
        // Posting shows its offline message from a string resource instead.
        assertEquals(f.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        // No outbox folder is created while offline.
        assertFalse(new File(f.getExternalFilesDir(null), "facebook/outbox").exists());
    }
}
