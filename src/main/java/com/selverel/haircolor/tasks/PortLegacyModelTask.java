package com.selverel.haircolor.tasks;

import android.os.AsyncTask;

import com.selverel.haircolor.helper.ModelManager;

/**
 * An UI task to port all the models
 *
 * Subclasses MUST implement the following two methods:
 * onPortingStarts()
 * onPortingFinishes()
 */
public abstract class PortLegacyModelTask extends AsyncTask<Void, Void, Void> {
    /**
     * Callbacks run on the UI thread; only the porting itself runs in the background.
     */
    @Override
    protected void onPreExecute() {
        onPortingStarts();
    }

    @Override
    protected Void doInBackground(Void... params) {
        ModelManager.getShared().portLegacyModel();
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // AsyncTask skips this when the task is cancelled, so onPortingFinishes is not called
        // then.
        onPortingFinishes();
    }

    public abstract void onPortingStarts();

    public abstract void onPortingFinishes();
}
