package com.selverel.haircolor.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selverel.math.MFRect;
import com.selverel.utils.FaceDetectorUtils;

/**
 * A UI task that loads the bitmap and detects faces.
 *
 * Subclasses MUST implement the following three methods loadBitmap()
 * beforeDetectingFace() afterDetectingFace()
 */
public abstract class DetectFaceTask extends AsyncTask<Void, Void, MFRect>
{
    /**
     * beforeDetectingFace runs on the UI thread before the background work starts.
     */
    @Override
    protected void onPreExecute()
    {
        beforeDetectingFace();
    }

    /**
     * Runs off the UI thread, so loadBitmap must not touch views.
     */
    @Override
    protected MFRect doInBackground(Void... params) {
        Bitmap image = loadBitmap();
        return FaceDetectorUtils.findFaceBox(image);
    }

    /**
     * The face box is handed back on the UI thread, as returned by findFaceBox.
     */
    @Override
    protected void onPostExecute(MFRect mfRect) {
        afterDetectingFace(mfRect);
    }

    public abstract Bitmap loadBitmap();

    public abstract void beforeDetectingFace();

    public abstract void afterDetectingFace(MFRect faceBox);
}
