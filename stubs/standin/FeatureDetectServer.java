// Stand-in for the feature-detection web service that MFClient.featureDetect posts to (JVM only, for tests).
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers any request carrying a PNG (MFClient's multipart upload) with 32 space-separated ints:
 * 0-3 the face box (x y width height), then x,y pairs: 4-11 left eye (outer corner, top, inner
 * corner, bottom), 12-19 right eye (inner corner, top, outer corner, bottom), 20-31 lips (left
 * corner, upper left, upper middle, upper right, right corner, lower middle), all placed in
 * proportion to the image's size. Without a PNG it answers 400.
 * <p>
 * It speaks HTTPS with a certificate for the given host, made by the JDK's keytool at start, behind
 * an HTTP proxy that tunnels CONNECT requests to it. A test routes MFClient's URL through the proxy
 * and trusts the certificate:
 * {@code System.setProperty("https.proxyHost", "127.0.0.1"); System.setProperty("https.proxyPort", "" + server.port());
 * HttpsURLConnection.setDefaultSSLSocketFactory(server.tls().getSocketFactory());}
 */
public final class FeatureDetectServer implements HttpHandler {
    private static final byte[] PNG_SIGNATURE = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'};
    private static final String PASS = "standin";
    private final SSLContext tls;
    private final HttpsServer server;
    private final ServerSocket proxy;

    private FeatureDetectServer(String host) throws IOException, GeneralSecurityException {
        tls = selfSigned(host);
        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", this);
        server.start();
        proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::tunnel, "FeatureDetectServer proxy");
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts a server for host on free ports of 127.0.0.1. */
    public static FeatureDetectServer start(String host) throws IOException, GeneralSecurityException {
        return new FeatureDetectServer(host);
    }

    /** The proxy's port. */
    public int port() {
        return proxy.getLocalPort();
    }

    /** Holds the server's key and trusts its certificate. */
    public SSLContext tls() {
        return tls;
    }

    public void stop() {
        server.stop(0);
        try {
            proxy.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private static SSLContext selfSigned(String host) throws IOException, GeneralSecurityException {
        File store = File.createTempFile("featuredetect", ".p12");
        store.delete();
        try {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + host,
                    "-ext", "SAN=dns:" + host, "-storetype", "PKCS12", "-keystore", store.getPath(),
                    "-storepass", PASS, "-keypass", PASS).redirectErrorStream(true).start();
            byte[] said = keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) throw new IOException("keytool: " + new String(said, StandardCharsets.UTF_8));
            KeyStore keys = KeyStore.getInstance("PKCS12", "SUN");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASS.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            kmf.init(keys, PASS.toCharArray());
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tmf.init(keys);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
            return context;
        } catch (InterruptedException e) {
            throw new IOException(e);
        } finally {
            store.delete();
        }
    }

    /** Answers each CONNECT with 200 and joins the connection to the HTTPS server, whatever host it names. */
    private void tunnel() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                InputStream in = client.getInputStream();
                // the request's header ends with an empty line
                for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) >= 0; ) last = last << 8 | b;
                Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
                client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                pipe(client, upstream);
                pipe(upstream, client);
            } catch (IOException e) {
                // closed by stop(), or the client went away
            }
        }
    }

    private static void pipe(Socket from, Socket to) {
        Thread t = new Thread(() -> {
            try {
                from.getInputStream().transferTo(to.getOutputStream());
                to.shutdownOutput();
            } catch (IOException e) {
                // either side closed
            }
        });
        t.setDaemon(true);
        t.start();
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
