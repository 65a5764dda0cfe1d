package com.selverel.haircolor.tasks;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.selverel.haircolor.helper.ModelManager;
import com.selverel.math.Vector2D;

/**
 * A UI task that tries to save the model for the given image and modelCoords
 *
 * Subclasses MUST implement the following method:
 * onModelSaved(ModelDataWrapper modelData)
 */
public abstract class SaveModelTask extends AsyncTask<Void, Void, ModelManager.ModelDataWrapper> {
    /**
     * Image and coordinates are kept by reference and read on the background thread, so callers
     * should leave them unchanged until onModelSaved.
     */
    Bitmap image;
    Vector2D[] modelCoords;

    public SaveModelTask(Bitmap image, Vector2D[] modelCoords) {
        this.image = image;
        this.modelCoords = modelCoords;
    }

    /**
     * Saving runs off the UI thread; the result is passed unchanged to onModelSaved on the UI
     * thread.
     */
    @Override
    protected ModelManager.ModelDataWrapper doInBackground(Void... params) {
        return ModelManager.getShared().saveModel(image, modelCoords);
    }

    @Override
    protected void onPostExecute(ModelManager.ModelDataWrapper modelData) {
        onModelSaved(modelData);
    }

    public abstract void onModelSaved(ModelManager.ModelDataWrapper modelData);
}
