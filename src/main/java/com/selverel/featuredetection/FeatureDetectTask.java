/*
 * Runs server landmark detection for one bitmap in an AsyncTask while showing a cancelable
 * progress dialog. The background step fills faceCoords and returns 1 on success or 0 on failure.
 * On success the listener receives the task so it can read faceCoords. On failure a network-error
 * alert is shown. Cancelling the dialog cancels the task, and the empty onCancelled then neither
 * notifies nor alerts.
 */
package com.selverel.featuredetection;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.selverel.haircolor.R;

public class FeatureDetectTask extends AsyncTask<Object, Void, Integer> {
	Activity context;
	public Bitmap image;
	ProgressDialog progress;
	public FaceCoords faceCoords;
	public View invalidateView;
	Listener listener = null;
	private static String TAG = "FeatureDetectTask";

	public FeatureDetectTask(Activity ctx, Bitmap bmp) {
		Log.d(TAG, "Feature detection declared");
		context = ctx;
		faceCoords = new FaceCoords();
		image = bmp;
	}
	
	public void setListener(Listener featureDetectListener)
	{
		Log.d(TAG, "Feature detection Listener set");
		// Must be set before the task finishes, or a success passes unnoticed.
		listener = featureDetectListener;
	}
	
	public Listener getListener()
	{
		return listener;
	}
	
	@Override
	protected void onPreExecute() {
		progress = new ProgressDialog(context);
		progress.setTitle(R.string.server_feature_detecting);
		progress.show();
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dlg) {
				// Passes true so a running worker thread may be interrupted. AsyncTask then calls
				// onCancelled instead of onPostExecute.
				FeatureDetectTask.this.cancel(true);
			}
		});
	}

	@Override
	protected void onCancelled(Integer result) {
	}
	
	@Override
	protected Integer doInBackground(Object... params) {
		// Runs off the UI thread and changes faceCoords there. The listener reads it only after
		// onPostExecute.
		boolean ok = faceCoords.usePointsFromServer(image);
		Integer result;
		if (ok) {
			result = new Integer(1);
		} else {
			result = new Integer(0);
		}
		
		return result;
	}
	
	@Override
	protected void onPostExecute(Integer result) {
		progress.dismiss();
		// Compares the unboxed result: 0 means detection failed or returned too few values.
		if (result == 0) {
			showFailMessage();
		} else {
			if (listener != null)
			{
				listener.finishedFeatureDetection(this);					
			}
		}
	}
	
	void showFailMessage() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
	   	builder.setTitle(context.getString(R.string.network_error));
	   	builder.setMessage(context.getString(R.string.server_feature_detect_fail));
	   	builder.setIcon(android.R.drawable.ic_dialog_alert);
	   	builder.setPositiveButton(context.getString(com.selverel.utils.R.string.ok), null);
	   	builder.show();
	}
	
	public static interface Listener
	{
		public abstract void finishedFeatureDetection(FeatureDetectTask task);
	}
}
