/*
 * Checks how FaceCoords.usePointsFromServer turns the int array returned by MFClient.featureDetect
 * into allPoints. HTTPS is routed to a local FeatureDetectServer by setting the JVM proxy
 * properties and the default SSL socket factory. The test fetches the raw ints once itself, then
 * lets FaceCoords make the same request and compares each point with values derived from those
 * ints. The proxy and TLS settings are restored in a finally block, after the server-less call, so
 * later tests are not affected.
 */
package com.selverel.featuredetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.selverel.math.Vector2D;
import com.selverel.net.MFClient;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import standin.FeatureDetectServer;

/** Feature points from the detection server's ints (FaceCoords.usePointsFromServer). */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS talks to the stand-in
public class FaceCoordsTest {

    static void assertAt(float x, float y, Vector2D p) {
        assertEquals(x, p.x, 0.01);
        assertEquals(y, p.y, 0.01);
    }

    /** The extent of n values taken from every other int from start. */
    static float span(int[] s, int start, int n) {
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int i = 0; i < n; i++) {
            min = Math.min(min, s[start + 2 * i]);
            max = Math.max(max, s[start + 2 * i]);
        }
        // Starts from the int extremes so the first value sets both bounds. For example, x values
        // 40, 52, 64, 58 give a span of 24.
        return max - min;
    }

    @Test
    public void serverIntsBecomeEyesBrowsAndLips() throws Exception {
        Bitmap photo = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
        FeatureDetectServer server = FeatureDetectServer.start("detect.example");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", "" + server.port());
        SSLSocketFactory systemTls = HttpsURLConnection.getDefaultSSLSocketFactory();
        HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());
        FaceCoords face = new FaceCoords();
        int[] s;
        try {
            // The assertions compare FaceCoords' points with this first answer, so they assume the
            // server answers both requests with the same ints.
            s = MFClient.getShared().featureDetect(photo);
            assertNotNull(s);
            assertTrue(face.usePointsFromServer(photo));
        } finally {
            server.stop();
        }
        Vector2D[] p = face.allPoints;
        // 4-11 left eye, 12-19 right eye
        for (int i = 0; i < 8; i++) assertAt(s[4 + 2 * i], s[5 + 2 * i], p[i]);
        // brows above their eyes, from the eye's size
        float ew = span(s, 4, 4), eh = span(s, 5, 4);
        // Brow ends move out by a tenth of the eye width and up by half of it. The middle brow
        // point sits three quarters of the eye height above the second eye point.
        assertAt(s[4] - ew * 0.1f, s[5] - ew * 0.5f, p[8]);
        assertAt(s[6], s[7] - eh * 0.75f, p[9]);
        assertAt(s[8] + ew * 0.1f, s[5] - ew * 0.5f, p[10]);
        // 20-31 lips, redrawn: corners kept, upper middle from the three upper points, lower pair split
        float w = span(s, 20, 6) * 0.05f;
        // cx, cy average the three upper-lip points held in ints 22 to 27, and w is 5 % of the lip
        // width. For example, a 60 px span gives w = 3, placing points 15 and 16 3 px either side
        // of that average.
        float cx = (s[22] + s[24] + s[26]) / 3f, cy = (s[23] + s[25] + s[27]) / 3f;
        assertAt(s[20], s[21], p[14]);
        assertAt(cx - w, cy, p[15]);
        assertAt(cx + w, cy, p[16]);
        assertAt(s[28], s[29], p[17]);
        // The lower middle pair comes from point 30 alone, split by w in the opposite order to the
        // upper pair.
        assertAt(s[30] + w, s[31], p[18]);
        assertAt(s[30] - w, s[31], p[19]);

        // no server: nothing found, the points stay as they were
        FaceCoords none = new FaceCoords();
        try {
            // The server is stopped but the proxy is still set, so the request cannot connect and
            // usePointsFromServer returns false.
            assertFalse(none.usePointsFromServer(photo));
        } finally {
            System.clearProperty("https.proxyHost");
            System.clearProperty("https.proxyPort");
            HttpsURLConnection.setDefaultSSLSocketFactory(systemTls);
        }
        for (Vector2D v : none.allPoints) assertAt(0, 0, v);
    }
}
