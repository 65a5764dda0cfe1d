/*
 * Tests each way MainMenu obtains a photo (camera, album, default model and Facebook picker) by
 * pressing the button, capturing the request it sends, playing back a result as the other app
 * would, and checking that AdjustFace opens with a bitmap of the expected size and colour. Results
 * are delivered with receiveResult against the captured intent, so MainMenu's onActivityResult
 * sees a matching request code. Other tests cover the feedback mail, cancelled picks and picks
 * that bring no usable photo.
 */
package com.selverel.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.facebook.standin.PhotoPickerActivity;
import com.selverel.Helpers;
import com.selverel.haircolor.ModelPicker;
import com.selverel.haircolor.R;
import com.selverel.libs.facebook.FacebookHelper;
import com.selverel.utils.ActivityPasser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
    MainMenu menu;

    @Before
    public void setUp() {
        // Empties the process-wide passer so that an image from an earlier test cannot satisfy a
        // later one.
        ActivityPasser.clear();
        // The Facebook button depends on connectivity, so tests start with a connected WiFi
        // network; facebookPhotoReachesAdjustFace turns it off first.
        network(true);
        Robolectric.buildContentProvider(Helpers.MediaScanner.class).create(MediaStore.AUTHORITY);
        // Built last so that MainMenu sees the network and provider set up above.
        menu = open(new Intent(RuntimeEnvironment.getApplication(), MainMenu.class));
    }

    /** Builds the activity an intent names, as Android would start it. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) {
        try {
            // The class comes from the intent's component, so the intent must be explicit; a name
            // that is not on the classpath fails the test with an AssertionError.
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup brings the activity to resumed and visible; the idle then runs anything
            // onCreate or onResume posted, such as a finish or another start.
            T a = (T) Robolectric.buildActivity(c, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            return a;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Bitmap photo(int w, int h, int color) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    /**
     * PNG is lossless, so the colours stay exact and the centre-pixel checks compare equal after
     * decoding.
     */
    static byte[] png(Bitmap b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void write(File f, byte[] bytes) throws IOException {
        // Creates missing parent directories, such as facebook/photos under the external files
        // dir.
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
    }

    static void network(boolean up) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Connected WiFi when up; no active network at all when down.
        shadowOf(cm).setActiveNetworkInfo(up ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Taps a menu button and returns the request it sent out for a result. */
    IntentForResult ask(int button) {
        menu.findViewById(button).performClick();
        // Fails the test if the button sent no request for a result.
        IntentForResult sent = shadowOf(menu).getNextStartedActivityForResult();
        assertNotNull(sent);
        // Clears the recorded starts so that later lookups of the next started activity see only
        // what the result handling starts.
        shadowOf(menu).clearNextStartedActivities();
        return sent;
    }

    /** The AdjustFace that MainMenu opened, with the photo it shows. */
    AdjustFace adjustFace() {
        // Reads the next plain start MainMenu made after the result, which is where the picked
        // photo is expected to lead.
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertNotNull("AdjustFace opened", next);
        assertEquals(AdjustFace.class.getName(), next.getComponent().getClassName());
        AdjustFace af = open(next);
        // bmp is AdjustFace's decoded photo; null means it did not get the image or could not read
        // it.
        assertNotNull("AdjustFace has the photo", af.bmp);
        return af;
    }

    static void assertPhoto(Bitmap b, int w, int h, int color) {
        assertEquals(w, b.getWidth());
        assertEquals(h, b.getHeight());
        // Checks the size and the colour of the centre pixel; the source images are a single
        // colour, so the centre stands for all of them.
        assertEquals(color, b.getPixel(w / 2, h / 2));
    }

    /** The camera button asks the camera app for a photo file; the photo it writes reaches AdjustFace. */
    @Test
    public void cameraPhotoReachesAdjustFace() throws Exception {
        IntentForResult capture = ask(R.id.cameraBut);
        // The capture request must name an output URI; the test plays the camera app by writing
        // the PNG to that URI's path.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        write(new File(output.getPath()), png(photo(120, 90, Color.RED)));
        // A camera app that wrote to EXTRA_OUTPUT returns an empty intent, so MainMenu must read
        // the file it asked for rather than the result's data.
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        assertPhoto(adjustFace().bmp, 120, 90, Color.RED);
    }

    /** The album chooser asks for an image; a content:// answer is copied to a local file for AdjustFace. */
    @Test
    public void albumPhotoReachesAdjustFace() {
        IntentForResult chooser = ask(R.id.albumBut);
        // The album button sends a chooser that wraps ACTION_GET_CONTENT for images.
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent get = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        assertEquals("image/*", get.getType());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        final byte[] bytes = png(photo(80, 100, Color.GREEN));
        // Opening the content URI through the shadow resolver now yields the PNG bytes, as a
        // gallery provider would.
        shadowOf(menu.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
        shadowOf(menu).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // 80x100 green shows that the content was copied and decoded, not just that the URI was
        // passed on.
        assertPhoto(adjustFace().bmp, 80, 100, Color.GREEN);
    }

    /** ModelPicker opens; tapping the first default model hands its image on to AdjustFace. */
    @Test
    public void modelPhotoReachesAdjustFace() throws Exception {
        IntentForResult pick = ask(R.id.modelBut);
        // ModelPicker is built from the exact intent MainMenu sent, so its extras are what the
        // real flow passes.
        ModelPicker picker = open(pick.intent);
        ViewGroup grid = picker.findViewById(R.id.defaultModelLayout).findViewById(R.id.privatemodel_selector_grid);
        // The first child of the default-model grid is tapped; its click must set RESULT_OK and
        // finish the picker.
        grid.getChildAt(0).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The picker's own result intent is handed back to MainMenu, as the framework would do
        // after the picker finished.
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Bitmap model0;
        // The expected photo is decoded straight from the asset, so the test follows whatever
        // models/model0.png holds.
        try (InputStream in = menu.getAssets().open("models/model0.png")) {
            model0 = BitmapFactory.decodeStream(in);
        }
        assertPhoto(adjustFace().bmp, model0.getWidth(), model0.getHeight(), model0.getPixel(model0.getWidth() / 2, model0.getHeight() / 2));
    }

    /** No network shows requiresinternet and starts nothing; with it the picker's photo reaches AdjustFace. */
    @Test
    public void facebookPhotoReachesAdjustFace() throws Exception {
        // Without a network, the Facebook button only shows a toast and must start nothing.
        network(false);
        menu.findViewById(R.id.fbBut).performClick();
        assertEquals(menu.getString(R.string.requiresinternet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());

        network(true);
        // The blue 64x48 PNG is written under facebook/photos in the external files dir, where
        // PhotoPickerActivity is expected to find it.
        write(new File(menu.getExternalFilesDir(null), "facebook/photos/me.png"), png(photo(64, 48, Color.BLUE)));
        IntentForResult pick = ask(R.id.fbBut);
        assertEquals(PhotoPickerActivity.class.getName(), pick.intent.getComponent().getClassName());
        // MainMenu must send the request under FacebookHelper.REQUEST_PHOTO_PICKER for its result
        // handling to match.
        assertEquals(FacebookHelper.REQUEST_PHOTO_PICKER, pick.requestCode);
        PhotoPickerActivity picker = open(pick.intent);
        // The picker's list is the first child of its content view; clicking item 0 picks the only
        // photo.
        ListView list = (ListView) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(list).performItemClick(0);
        // The code and intent the picker set are passed back unchanged.
        shadowOf(menu).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertPhoto(adjustFace().bmp, 64, 48, Color.BLUE);
    }

    /** Feedback opens a mail chooser with the subject "Feedback for <app name> <version>" and the strings' body. */
    @Test
    public void feedbackOpensMailChooser() throws Exception {
        // Feedback is reached as the last child of the container that holds the camera button.
        ViewGroup buttons = (ViewGroup) menu.findViewById(R.id.cameraBut).getParent();
        buttons.getChildAt(buttons.getChildCount() - 1).performClick();
        Intent chooser = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // EXTRA_TITLE and the body texts come from com.selverel.utils.R, while app_name and
        // running_haircolor come from the app's own R.
        assertEquals(menu.getString(com.selverel.utils.R.string.send_mail), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The subject's version is read from the package info, so the check follows the manifest's
        // versionName.
        String version = menu.getPackageManager().getPackageInfo(menu.getPackageName(), 0).versionName;
        assertEquals("Feedback for " + menu.getString(R.string.app_name) + " " + version, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertArrayEquals(new String[]{"feedback@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body is numbered: item 1 must open it, item 3 must appear somewhere, and the
        // running_haircolor text anywhere.
        assertTrue(body, body.startsWith("1) " + menu.getString(com.selverel.utils.R.string.feedback_or_suggestions)));
        assertTrue(body, body.contains("3) " + menu.getString(com.selverel.utils.R.string.has_crashed)));
        assertTrue(body, body.contains(menu.getString(R.string.running_haircolor)));
    }

    /** Cancelled picks start nothing: the camera app's and the Facebook picker's back (no data). */
    @Test
    public void cancelledPicksStartNothing() {
        IntentForResult capture = ask(R.id.cameraBut);
        // A cancelled camera result carries null data; MainMenu must neither start AdjustFace nor
        // store an image.
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        IntentForResult pick = ask(R.id.fbBut);
        shadowOf(menu).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // Checked once after both cancellations, so neither result may have started an activity.
        assertNull(shadowOf(menu).getNextStartedActivity());
        // No "image" in ActivityPasser confirms that nothing was handed on.
        assertNull(ActivityPasser.get("image"));
    }

    /**
     * Picks that bring no photo: a camera app that wrote nothing opens an AdjustFace that finishes at once;
     * an album file that is gone likewise; an album content:// that fails to read starts nothing.
     */
    @Test
    public void picksWithoutPhotoEndQuietly() {
        IntentForResult capture = ask(R.id.cameraBut);
        // RESULT_OK even though nothing was written to the output file: AdjustFace still opens,
        // then finishes because it has no photo.
        shadowOf(menu).receiveResult(capture.intent, Activity.RESULT_OK, new Intent());
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertTrue(open(next).isFinishing());

        IntentForResult chooser = ask(R.id.albumBut);
        shadowOf(menu).receiveResult(chooser.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(menu.getCacheDir(), "gone.jpg"))));
        assertTrue(open(shadowOf(menu).getNextStartedActivity()).isFinishing());

        Uri broken = Uri.parse("content://media/external/images/media/8");
        // This stream opens but throws on the first read, so the copy into the cache fails.
        shadowOf(menu.getContentResolver()).registerInputStreamSupplier(broken, () -> new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("provider gone");
            }
        });
        chooser = ask(R.id.albumBut);
        shadowOf(menu).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(broken));
        // The failed copy leaves no path, so no activity is started.
        assertNull(shadowOf(menu).getNextStartedActivity());
    }
}
