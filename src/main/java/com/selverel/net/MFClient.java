/*
 * Talks to a remote image service over HTTP. A shared instance from getShared runs init, and
 * doBitmap drives the main flow: uploadBitmap posts a PNG as multipart form data and keeps the
 * comma-separated reply in imageId and imData. Then modifyBitmap sends that id and the four
 * coordinates from coords to modify.php and downloads the resulting JPEG. Server URLs come from
 * getServerUrl, which polls until initing clears. featureDetect posts to a fixed URL and parses a
 * space-separated integer reply, and track fires a one-off GET on a background thread.
 */
package com.selverel.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;

public class MFClient {

  private static final String TAG = "MFClient";

  /**
   * Appended verbatim as a query pair by modifyBitmap, and matched by String.replace to mask the
   * key in logged URLs.
   */
  public static final String key = "key=YOUR_API_KEY";
  public static final String mainServer = "https://www0.vendor.example/api/assign.php?scale=1";
  static final String featureDetectUrl = "https://detect.example/app_service/regservice.php?psx=24";


  /**
   * Usage events; each code is the value callers pass to track.
   */
  public static enum Tracking {
    TRACK_START(35000000), TRACK_VIDEO(35000001), TRACK_CAMERA(35000002), TRACK_ALBUM(35000003), TRACK_FBUPLOAD(
        35000004), TRACK_EMAIL(35000005), TRACK_SAVE(35000006),TRACK_FACEBOOK(35000007);

    public final int code;

    public int getCode() {
      return this.code;
    }

    Tracking(int code) {
      this.code = code;
    }
  }

  /**
   * Fire-and-forget: the request runs on a new thread, and the caller neither waits nor sees
   * failures. The tracker parameter is the given value plus 7, so TRACK_START's 35000000 is sent
   * as 35000007.
   */
  public static void track(int type) {
    TrackRunnable t = new TrackRunnable();
    t.url = "https://www4.vendor.example/api/track.php?key=YOUR_TRACKING_KEY&android=1&tracker=" + (type + 7);
    new Thread(t).start();
  }

  public static class TrackRunnable implements Runnable {
    public String url;

    public TrackRunnable() {
    }

    /**
     * Any exception from the request, including one thrown inside getShared, is swallowed so the
     * background thread ends quietly.
     */
    public void run() {
      try {
        MFClient.getShared().httpGetString(url);
      } catch (Exception e) {
        // just ignore
      }
    }
  }


  /**
   * Set together by uploadBitmap from the server reply and cleared together when the reply is too
   * short; modifyBitmap and coords read them afterwards.
   */
  public String imageId = null;
  public String[] imData = null;

  /**
   * needsInit makes getShared rerun init, and doBitmap sets it on any failure so the next
   * getShared call retries setup; initing is the flag that waitForInit polls.
   */
  public boolean needsInit = true;
  public boolean initing = true;

  public String serverUrl;
  public String serverAddress;

  public static MFClient client = null;

  /**
   * Lazily creates the single shared client; being static synchronized, two threads cannot both
   * create it. If a fresh client's init leaves needsInit set, init runs a second time in the same
   * call.
   */
  public static synchronized MFClient getShared() {
    if (client == null) {
      client = new MFClient();
      client.init();
    }
    if (client.needsInit) {
      client.init();
    }

    return client;
  }

  /**
   * readLine drops line terminators, so lines are joined with no separator: a body of 'a,1' then
   * '2' becomes 'a,12'. Returns null rather than a partial string if reading fails. The stream is
   * not closed here; callers close it.
   */
  public String stringFromStream(InputStream is) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
    StringBuilder sb = new StringBuilder();

    try {

      String line;
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }

    } catch (IOException e) {
      e.printStackTrace();
      sb = null;
    }

    return (sb == null) ? null : sb.toString();
  }

  /**
   * Returns null when the string is not a valid URI. Network failures are logged or ignored rather
   * than thrown, and decoding is skipped only for a malformed URL.
   */
  public Bitmap httpGetBitmap(String urlStr) {
    URI uri = null;
    try {
      uri = new URI(urlStr);
    } catch (URISyntaxException e) {
    }

    if (uri == null) {
      Log.d(TAG, "error: could not make uri [" + urlStr + "]");
      return null;
    }

    InputStream is = null;
    BufferedInputStream bis = null;
    boolean bMalformed = false;

    try {
      URLConnection con = uri.toURL().openConnection();
      con.connect();

      is = con.getInputStream();
      bis = new BufferedInputStream(is, 8192);

    } catch (MalformedURLException e) {
      bMalformed = true;
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {

    }

    Bitmap bitmap = null;

    if (!bMalformed) {
      // Decode at the stream's own pixel size in 32-bit ARGB, with no density scaling.
      BitmapFactory.Options opts = new BitmapFactory.Options();
      opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
      opts.inScaled = false;
      bitmap = BitmapFactory.decodeStream(bis, null, opts);
    }

    // Both streams are closed whether or not decoding succeeded, and close errors are ignored.
    try {
      if (bis != null)
        bis.close();
      if (is != null)
        is.close();
    } catch (IOException e) {
    } catch (Exception e) {

    }

    return bitmap;
  }

  /**
   * Returns the whole response body as one string, or null for a bad URI, a connection error or a
   * read error.
   */
  public String httpGetString(String urlStr) {
    URI uri = null;
    try {
      uri = new URI(urlStr);
    } catch (URISyntaxException e) {
    }

    if (uri == null) {
      Log.d(TAG, "error: could not make uri [" + urlStr + "]");
      return null;
    }

    InputStream is = null;
    String result = null;
    try {
      URLConnection con = uri.toURL().openConnection();
      con.connect();

      is = con.getInputStream();
      result = stringFromStream(is);

    } catch (MalformedURLException e) {
    } catch (IOException e) {
    }

    try {
      if (is != null)
        is.close();
    } catch (IOException e) {

    }

    return result;
  }

  // returns true once a server url is set
  public boolean init() {
    synchronized (this) {
      initing = true;
      serverUrl = null;
      serverAddress = null;
      
      serverAddress = null;
      if (serverAddress == null) {
        initing = false;
        return false;
      }

      serverUrl = "https://" + serverAddress + "/api";
   
      initing = false;
      if (serverUrl != null) {
        needsInit = false;
        return true;
      } else {
        needsInit = true;
        return false;
      }
    }
  }

  public boolean isIniting() {
    synchronized (this) {
      return initing;
    }
  }

  /**
   * Polls every 100 ms while another thread is inside init. Interruption is ignored and the loop
   * continues, and the return value is always true.
   */
  public boolean waitForInit() {
    while (isIniting()) {
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
      }
    }
    return true;
  }

  public String getServerUrl() {
    waitForInit();

    synchronized (this) {
      return serverUrl;
    }
  }

  public String getServerAddress() {
    waitForInit();

    synchronized (this) {
      return serverAddress;
    }
  }

  /**
   * Posts the bitmap as a single multipart part named files and returns the response body, or null
   * on any exception. The body is the '--*****' boundary line, the part headers, a blank line, the
   * PNG bytes, CRLF and the closing '--*****--' line. The boundary must match the one in the
   * Content-Type header.
   */
  public String uploadBitmapToUrl(Bitmap bmp, String url) {
    Log.d(TAG, "url = " + url);
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";

    try {
      URL httpUrl = new URL(url);

      // do sending
      HttpURLConnection con = (HttpURLConnection) httpUrl.openConnection();

      // Allow Inputs & Outputs
      con.setDoInput(true);
      con.setDoOutput(true);
      con.setUseCaches(false);
      con.setRequestMethod("POST");
      con.setRequestProperty("Connection", "Keep-Alive");
      con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

      DataOutputStream dos = new DataOutputStream(con.getOutputStream());

      dos.writeBytes(twoHyphens + boundary + lineEnd);
      dos.writeBytes("Content-Disposition: form-data; name=\"files\"; filename=\"file1.png\"" + lineEnd);
      dos.writeBytes(lineEnd);

      // PNG is lossless, so Android ignores the quality argument here.
      bmp.compress(Bitmap.CompressFormat.PNG, 89, dos);

      dos.writeBytes(lineEnd);
      dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

      // handle response
      int serverResponseCode = con.getResponseCode();
      // By now getResponseCode has sent the request, so the closing boundary had to be written
      // before that call.
      String serverResponseMessage = con.getResponseMessage();

      Log.d(TAG, "response code: " + serverResponseCode + "\nhaha\nblabla");
      Log.d(TAG, "response: " + serverResponseMessage);

      InputStream responseStream = con.getInputStream();
      String responseText = stringFromStream(responseStream);

      Log.d(TAG, "rr=" + responseText);

      dos.flush();
      dos.close();
      responseStream.close();
      con.disconnect();

      return responseText;
    } catch (Exception e) {
      Log.d(TAG, "failed to send bitmap");
    }

    return null;
  }

  /**
   * Builds the same multipart request as uploadBitmapToUrl, but sends it to register.php on the
   * server from getServerUrl, with the part named Filedata. Returns true only when the reply
   * splits into at least five fields, and false on any exception.
   */
  public boolean uploadBitmap(Bitmap bmp) {
    // String url -> '[ServerAddress]/register.php?key=[API-KEY]&Filedata=1';
    String url = getServerUrl() + "/register.php?key=YOUR_API_KEY&Filedata=1";
    Log.d(TAG, "url = " + url.replace(key, "key=<hidden>"));
    String lineEnd = "\r\n";
    String twoHyphens = "--";
    String boundary = "*****";

    try {
      URL httpUrl = new URL(url);

      // do sending

      HttpURLConnection con = (HttpURLConnection) httpUrl.openConnection();

      // Allow Inputs & Outputs

      con.setDoInput(true);
      con.setDoOutput(true);
      con.setUseCaches(false);
      con.setRequestMethod("POST");
      con.setRequestProperty("Connection", "Keep-Alive");
      con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

      DataOutputStream dos = new DataOutputStream(con.getOutputStream());

      dos.writeBytes(twoHyphens + boundary + lineEnd);
      dos.writeBytes("Content-Disposition: form-data; name=\"Filedata\"; filename=\"file.png\"" + lineEnd);
      dos.writeBytes(lineEnd);

      bmp.compress(Bitmap.CompressFormat.PNG, 89, dos);

      dos.writeBytes(lineEnd);
      dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

      // handle response
      int serverResponseCode = con.getResponseCode();
      String serverResponseMessage = con.getResponseMessage();

      Log.d(TAG, "response code: " + serverResponseCode + "\nhaha\nblabla");
      Log.d(TAG, "response: " + serverResponseMessage);

      InputStream responseStream = con.getInputStream();
      String responseText = stringFromStream(responseStream);

      // A reply of 'abc,10,20,30,40' gives imageId 'abc' and an imData of five fields; coords
      // later joins the last four.
      String[] data = responseText.split(",");
      imageId = data[0];
      imData = data;

      Log.d(TAG, "rr=" + responseText);

      dos.flush();
      dos.close();
      responseStream.close();
      con.disconnect();

      // coords() reads fields 1 to 4
      if (imData.length < 5) {
        // Both fields are cleared so a short reply cannot leave a usable id behind.
        imageId = null;
        imData = null;
        return false;
      }

      return true;
    } catch (Exception e) {

      Log.d(TAG, "failed to send bitmap");

    }

    return false;
  }

  /**
   * Returns null when the upload fails or when any field is not an integer. A reply of '3 14 159'
   * gives {3, 14, 159}, and the array length follows the number of space-separated fields.
   */
  public int[] featureDetect(Bitmap bmap) {
    String ret = uploadBitmapToUrl(bmap, featureDetectUrl);

    Log.d(TAG, "got string '" + ret + "'");

    if (ret == null) {
      return null;
    }

    String[] fields = ret.split(" ");

    int[] coords = new int[fields.length];

    try {
      for (int i = 0; i < coords.length; ++i) {
        coords[i] = Integer.parseInt(fields[i]);
      }
    } catch (Exception e) {
      coords = null;
    }

    return coords;
  }

  /**
   * Requires imData from a successful uploadBitmap; it rejoins fields 1 to 4, giving for example
   * '10,20,30,40'.
   */
  public String coords() {
    return imData[1] + "," + imData[2] + "," + imData[3] + "," + imData[4];
  }

  /**
   * Must follow a successful uploadBitmap, since it sends imageId and coords. The first GET
   * returns an id as text, and that id names the JPEG fetched by the second GET; a null first
   * reply ends with null.
   */
  public Bitmap modifyBitmap() {
    // url -> '[ServerAddress]/modify.php?key=[API-KEY]&id=[image id]&coords=[coords]&facelift=10&compression=85'
    String url = getServerUrl() + "/modify.php?" + key;

    url += "&id=" + imageId;
    url += "&coords=" + coords();
    url += "&facelift=10&compression=85";

    Log.d(TAG, "url = [" + url.replace(key, "key=<hidden>") + "]");

    String modifiedImageId = httpGetString(url);
    if (modifiedImageId == null) {
      return null;
    }

    url = getServerUrl() + "/img/" + modifiedImageId + ".jpg";

    return httpGetBitmap(url);
  }

  /**
   * Runs upload and then modify, and returns the modified bitmap, or null if either step fails.
   * Each failure sets needsInit so the next getShared reruns init.
   */
  public Bitmap doBitmap(Bitmap bmp) {
    // Has to upload bitmap
    if (uploadBitmap(bmp)) {
      // will modify bitmap
      Bitmap modified = modifyBitmap();
      if (modified == null) {
        Log.d(TAG, "could not modify bitmap");
        needsInit = true;
      } else {
        return modified;
      }
    } else {
      needsInit = true;
    }

    return null;
  }
}
