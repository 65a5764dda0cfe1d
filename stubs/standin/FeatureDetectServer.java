// Stand-in for the feature-detection web service that MFClient.featureDetect posts to (JVM only, for tests).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Answers any request carrying a PNG (MFClient's multipart upload) with 32 space-separated ints:
 * 0-3 the face box (x y width height), then x,y pairs: 4-11 left eye (outer corner, top, inner
 * corner, bottom), 12-19 right eye (inner corner, top, outer corner, bottom), 20-31 lips (left
 * corner, upper left, upper middle, upper right, right corner, lower middle), all placed in
 * proportion to the image's size. Without a PNG it answers 400.
 * <p>
 * A test starts it and routes MFClient's URL through it as an HTTP proxy:
 * {@code System.setProperty("http.proxyHost", "127.0.0.1"); System.setProperty("http.proxyPort", "" + server.port());}
 */
public final class FeatureDetectServer implements HttpHandler {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private final HttpServer server;

    private FeatureDetectServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** Starts a server on a free port of 127.0.0.1. */
    public static FeatureDetectServer start() throws IOException {
        return new FeatureDetectServer();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        int png = indexOf(body, PNG_SIGNATURE);
        if (png < 0 || body.length < png + 24) {
            exchange.sendResponseHeaders(400, -1);
            exchange.close();
            return;
        }
        // IHDR follows the signature: length (4), type (4), width (4), height (4)
        ByteBuffer ihdr = ByteBuffer.wrap(body);
        byte[] answer = points(ihdr.getInt(png + 16), ihdr.getInt(png + 20)).getBytes(StandardCharsets.US_ASCII);
        exchange.sendResponseHeaders(200, answer.length);
        OutputStream out = exchange.getResponseBody();
        out.write(answer);
        out.close();
    }

    private static String points(int w, int h) {
        float fx = w * 0.2f, fy = h * 0.15f, fw = w * 0.6f, fh = h * 0.7f, cx = fx + fw / 2;
        float eyeY = fy + fh * 0.4f, lipY = fy + fh * 0.825f;
        float lx0 = fx + fw / 10, lx2 = cx - fw / 8, rx0 = cx + fw / 8, rx2 = fx + fw - fw / 10;
        float lOpen = (lx2 - lx0) * 0.3f, rOpen = (rx2 - rx0) * 0.3f;
        float[] p = {
                fx, fy, fw, fh,
                lx0, eyeY, (lx0 + lx2) / 2, eyeY - lOpen, lx2, eyeY, (lx0 + lx2) / 2, eyeY + lOpen,
                rx0, eyeY, (rx0 + rx2) / 2, eyeY - rOpen, rx2, eyeY, (rx0 + rx2) / 2, eyeY + rOpen,
                cx - fw * 2 / 9, lipY, cx - fw / 9, lipY - fh / 16, cx, lipY - fh / 24, cx + fw / 9, lipY - fh / 16,
                cx + fw * 2 / 9, lipY, cx, lipY + fh / 16};
        StringBuilder sb = new StringBuilder();
        for (float v : p) {
            sb.append(sb.length() == 0 ? "" : " ").append(Math.round(v));
        }
        return sb.toString();
    }

    private static int indexOf(byte[] data, byte[] part) {
        outer:
        for (int i = 0; i + part.length <= data.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
