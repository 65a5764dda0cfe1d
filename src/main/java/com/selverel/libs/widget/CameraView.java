/*
 * Runs a camera preview inside a SurfaceView, with a close button layered at the top right.
 * update() opens and closes the camera, and every attach and visibility change calls it. The
 * preview starts only once both the camera and the surface holder exist, so open() and
 * surfaceCreated() each try startPreview and whichever comes second succeeds. Failures to open or
 * to attach the preview go to Delegate.previewFailed. Frames go to Delegate.onPreviewFrame only
 * when sendFrames is set.
 */
package com.selverel.libs.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.selverel.libs.drawable.ButtonDrawable;

import java.io.IOException;

/**
 * The mirror: a live camera preview (the front camera if there is one, else camera 0) with a close
 * button. The camera is open only while the view is shown.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback, Camera.PreviewCallback {
    public interface Delegate {
        void imageCaptured(CameraView camView, Bitmap bitmap);
        void willCapture(CameraView camView);
        void cancelCapture(CameraView camView);
        void previewFailed(CameraView camView);
        void onCloseButtonSelected(CameraView camView);
        void onPreviewFrame(CameraView camView, byte[] data, int w, int h);
    }

    Delegate delegate;
    /**
     * Whether the camera's preview callback points at this view. Both setDelegate and startPreview
     * apply it.
     */
    boolean sendFrames;
    Camera camera;
    /**
     * Read on each frame so the frame can be passed on with its width and height.
     */
    Camera.Size previewSize;
    /**
     * Set by surfaceCreated and cleared by surfaceDestroyed. Null means there is nowhere to show
     * the preview yet.
     */
    SurfaceHolder holder;

    public CameraView(Context context) {
        super(context);
        SurfaceView surface = new SurfaceView(context);
        surface.getHolder().addCallback(this);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ImageButton close = new ImageButton(context);
        close.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        close.setBackgroundDrawable(new ButtonDrawable());
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null)
                    delegate.onCloseButtonSelected(CameraView.this);
            }
        });
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * @param sendFrames whether each preview frame is handed to delegate.onPreviewFrame
     */
    public void setDelegate(Delegate d, boolean sendFrames) {
        delegate = d;
        this.sendFrames = sendFrames;
        // A camera that is already running picks up the new frame setting at once. Otherwise
        // startPreview applies it later.
        if (camera != null)
            camera.setPreviewCallback(sendFrames ? this : null);
    }

    void update() {
        // Both checks are needed: isShown covers this view and its ancestors, and the window
        // visibility covers the whole window being hidden.
        boolean show = isShown() && getWindowVisibility() == VISIBLE;
        if (show && camera == null)
            open();
        else if (!show && camera != null)
            close();
    }

    void open() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = 0;
        // Walks down from the last camera and stops at the first front-facing one. With no front
        // camera the loop ends on 0, so id is 0 and info holds camera 0's data.
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; --i) {
            Camera.getCameraInfo(i, info);
            id = i;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                break;
        }
        try {
            camera = Camera.open(id);
            // getRotation returns 0 to 3 quarter turns, so this gives 0, 90, 180 or 270 degrees.
            int rotation = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getRotation() * 90;
            // The front camera's image is mirrored, so its angle is taken the other way. A front
            // sensor at 270 with the display at 0 gives (360 − 270) % 360 = 90, while a back
            // sensor at 90 with the display at 90 gives 0.
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
                camera.setDisplayOrientation((360 - (info.orientation + rotation) % 360) % 360);
            else
                camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
        } catch (RuntimeException e) {
            // Leaves camera null, so the next update() tries to open it again.
            camera = null;
            if (delegate != null)
                delegate.previewFailed(this);
            return;
        }
        startPreview();
    }

    void startPreview() {
        // Called from both open() and surfaceCreated(), and does nothing until both the camera and
        // the holder are ready.
        if (camera == null || holder == null)
            return;
        try {
            camera.setPreviewDisplay(holder);
            previewSize = camera.getParameters().getPreviewSize();
            // The callback is set only after previewSize, since onPreviewFrame reads it.
            camera.setPreviewCallback(sendFrames ? this : null);
            camera.startPreview();
        } catch (IOException e) {
            // Releases the camera and sets it to null, so a later update() opens it again.
            close();
            if (delegate != null)
                delegate.previewFailed(this);
        }
    }

    void close() {
        // The callback is removed first, so no frame is delivered while the camera is being
        // stopped and released.
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        // Null marks the camera closed for update() and for the other null checks.
        camera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (delegate != null)
            delegate.onPreviewFrame(this, data, previewSize.width, previewSize.height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open, and the next surfaceCreated starts the preview again on the new
        // holder.
        this.holder = null;
        if (camera != null)
            camera.stopPreview();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        update();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes before the superclass detaches, because update() is not called on detach.
        if (camera != null)
            close();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        update();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        update();
    }
}
