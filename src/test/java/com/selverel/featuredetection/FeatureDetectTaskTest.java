/*
 * Runs FeatureDetectTask, an AsyncTask bound to an activity and a bitmap, against a local HTTPS
 * server reached through the JVM's proxy properties. detect sets the proxy, starts the task with a
 * listener that stores it in finished, and waits until the task reports FINISHED. It then checks
 * that the progress dialog is gone. Each test then reads either faceCoords, on the success path,
 * or the alert shown on failure. noProxy runs after every test to undo the proxy and TLS changes.
 */
package com.selverel.featuredetection;

import static com.selverel.Helpers.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selverel.haircolor.R;
import com.selverel.math.Vector2D;

import java.net.ServerSocket;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.FeatureDetectServer;

/** Server feature detection against the stand-in HTTPS server, reached through the JVM's HTTPS proxy setting. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the stand-in
public class FeatureDetectTaskTest {

    /**
     * Captured when the class loads, before any test replaces the default, so noProxy can put the
     * JVM's own factory back.
     */
    static final SSLSocketFactory SYSTEM_TLS = HttpsURLConnection.getDefaultSSLSocketFactory();
    /**
     * Set only by the listener. Each test runs on a new instance where it starts as null, which
     * serverDownShowsNetworkError relies on.
     */
    FeatureDetectTask finished;

    @After
    public void noProxy() {
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
        HttpsURLConnection.setDefaultSSLSocketFactory(SYSTEM_TLS);
    }

    FeatureDetectTask detect(int proxyPort, Bitmap image) throws Exception {
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FeatureDetectTask task = new FeatureDetectTask(activity, image);
        task.setListener(t -> finished = t);
        task.execute();
        // The task's work runs off the main thread, so the test polls until the status is FINISHED
        // rather than idling once.
        waitFor(() -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(task.progress.isShowing());
        return task;
    }

    @Test
    public void serverPointsReachTheListener() throws Exception {
        FeatureDetectServer server = FeatureDetectServer.start("detect.example");
        // The server's TLS context must be the default, or the handshake with its certificate
        // would fail.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        try {
            Bitmap image = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
            FeatureDetectTask task = detect(server.port(), image);
            assertSame(task, finished);
            assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
            FaceCoords c = task.faceCoords;
            // Every point must lie within the 200 by 300 image, that is x from 0 to 199 and y from
            // 0 to 299.
            for (Vector2D p : c.allPoints)
                assertTrue(p.x >= 0 && p.x <= 199 && p.y >= 0 && p.y <= 299);
            // the stand-in's left eye outer corner: face box x (20%) plus a tenth of its width (60%)
            assertEquals(200 * 0.2f + 120 / 10f, c.getEyePointsl()[0].x, 1f);
            // Rough layout checks: the right eye starts right of the left eye's third point, the
            // brow's middle lies above the eye, and the lips lie below it.
            assertTrue(c.getEyePointsr()[0].x > c.getEyePointsl()[2].x);
            assertTrue(c.getBrowPoints(false)[1].y < c.getEyePointsl()[1].y);
            assertTrue(c.getLipPoints()[0].y > c.getEyePointsl()[0].y);
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverDownShowsNetworkError() throws Exception {
        int closed;
        // Binding port 0 and then closing the socket leaves a free port with nothing listening, so
        // the connection is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        detect(closed, image);
        // On failure the listener is never called. The alert carries the network error title and
        // the detection failure message.
        assertNull(finished);
        android.app.AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(error.isShowing());
        assertEquals(error.getContext().getString(R.string.network_error), shadowOf(error).getTitle());
        assertEquals(error.getContext().getString(R.string.server_feature_detect_fail), shadowOf(error).getMessage());
    }
}
