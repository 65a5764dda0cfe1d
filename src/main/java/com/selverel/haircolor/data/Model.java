/*
 * Describes one user model: its image path, an optional path to a saved points file, the points in
 * memory and a face box. updateSavedModelPoints replaces the in-memory points and then writes them
 * to the points file on a background AsyncTask. That task reports start, success or failure to an
 * UpdateCoordsDelegate on the UI thread.
 */
package com.selverel.haircolor.data;

import android.os.AsyncTask;

import com.selverel.haircolor.helper.ModelManager;
import com.selverel.math.MFRect;
import com.selverel.math.Vector2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Model implements Serializable {
    private String modelImagePath;
    private String modelPointsPath;
    private ArrayList<Vector2D> modelPoints;
    private MFRect faceBox;

    public Model(String modelImagePath) {
        this.modelImagePath = modelImagePath;
        this.modelPoints = new ArrayList<Vector2D>();
    }

    public Model(String modelImagePath, String modelPointsPath) {
        this.modelImagePath = modelImagePath;
        this.modelPointsPath = modelPointsPath;
        this.modelPoints = new ArrayList<Vector2D>();
    }

    public Model(String modelImagePath, ArrayList<Vector2D> modelPoints) {
        this.modelImagePath = modelImagePath;
        // The points are copied into a new list, so later changes to the caller's list do not
        // affect this model.
        this.modelPoints = new ArrayList<Vector2D>(modelPoints);
    }

    public String getModelImagePath() {
        return modelImagePath;
    }

    public String getModelPointsPath() {
        return modelPointsPath;
    }

    public void setModelPointsPath(String modelPointsPath) {
        this.modelPointsPath = modelPointsPath;
    }

    public ArrayList<Vector2D> getModelPoints() {
        // Returns the live list, so a caller's edits change this model directly.
        return modelPoints;
    }

    /**
     * Replaces the points, so calling this twice does not duplicate them.
     */
    public void setModelPoints(List<Vector2D> points) {
        modelPoints.clear();
        modelPoints.addAll(points);
    }

    public void updateSavedModelPoints(Vector2D[] points, UpdateCoordsDelegate delegate) {
        // With no points file or an empty array nothing happens, and the delegate gets no callback
        // at all.
        if (modelPointsPath != null && points.length != 0) {
            // Memory is updated before the write starts, so the model keeps the new points even if
            // the file update later fails.
            modelPoints.clear();
            modelPoints.addAll(Arrays.asList(points));
            new UpdateCoordsTask(points, modelPointsPath, delegate).execute();
        }
    }

    public void setFaceBox(MFRect faceBox) {
        this.faceBox = faceBox;
    }

    public MFRect getFaceBox() {
        return faceBox;
    }

    public static class UpdateCoordsTask extends AsyncTask<Void, Void, Boolean> {
        UpdateCoordsDelegate mDelegate;
        Vector2D[] points;
        String pointsFilePath;

        public UpdateCoordsTask(Vector2D[] points, String pointsFilePath, UpdateCoordsDelegate delegate) {
            mDelegate = delegate;
            this.points = points;
            this.pointsFilePath = pointsFilePath;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the thread that called execute, before the background write.
            if (mDelegate != null)
                mDelegate.onUpdateStarts();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs off the UI thread; its Boolean picks the success or failure callback.
            return ModelManager.updateCoordinate(points, pointsFilePath);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                if (mDelegate != null)
                    mDelegate.onUpdateSuccess();
            } else {
                if (mDelegate != null)
                    mDelegate.onUpdateFailed();
            }
        }
    }

    public static interface UpdateCoordsDelegate {
        public void onUpdateStarts();
        public void onUpdateSuccess();
        public void onUpdateFailed();
    }
}
