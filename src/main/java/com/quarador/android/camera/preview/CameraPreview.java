/*
 * Owns one android.hardware.Camera and shows its preview on this SurfaceView. startPreview opens a
 * camera if none is held, but attaches it to the holder only while the surface exists; if the
 * surface arrives later, surfaceCreated finishes the start. Callbacks and the camera choice are
 * read from the PreviewBuilder at start time, so they must be set first.
 */
package com.quarador.android.camera.preview;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.quarador.android.camera.CameraParams;

/**
 * Camera preview on android.hardware.Camera: opens the camera facing as the params ask (else the
 * first one), shows it on this surface once the surface exists, and takes pictures.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final PreviewBuilder builder = new PreviewBuilder();
    private Camera camera;
    /**
     * Set true in surfaceCreated and false in surfaceDestroyed; startPreview attaches the display
     * only while it is true.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public PreviewBuilder getPreviewBuilder() {
        return builder;
    }

    /**
     * Returns the index of the first camera whose facing matches, else 0. For example, on a device
     * with only a back camera, asking for front opens that back camera.
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return 0;
    }

    public void startPreview() {
        try {
            if (camera == null) {
                // With no provider, or a provider that returns null, the front camera is asked
                // for.
                CameraParams params = builder.paramsProvider != null ? builder.paramsProvider.getParams() : null;
                camera = Camera.open(findCamera(params != null ? params.facing : Camera.CameraInfo.CAMERA_FACING_FRONT));
            }
            if (surfaceReady) {
                camera.setPreviewDisplay(getHolder());
                camera.setPreviewCallback(builder.captureCallbacks);
                camera.startPreview();
                if (builder.previewListener != null) builder.previewListener.onPreviewStarted();
            }
        } catch (Exception e) {
            // Releasing here means the next startPreview opens a fresh camera instead of reusing a
            // half-started one.
            stopPreview();
            if (builder.previewListener != null) builder.previewListener.onPreviewFailed(e);
        }
    }

    /**
     * Reuses the held camera if there is one, so after takePicture the preview resumes on the same
     * camera.
     */
    public void restartPreview() {
        startPreview();
    }

    public void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /** The camera stops its preview for the picture; restartPreview shows it again. */
    public void takePicture() {
        if (camera != null) {
            // The raw callback is passed as null; only the shutter and JPEG callbacks are used.
            camera.takePicture(builder.shutterCallback, null, builder.pictureCallback);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // camera is non-null only after startPreview opened it, for example before the surface
        // existed or before it was destroyed and rebuilt.
        if (camera != null) startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Stops the frames but keeps the camera open, so the next surfaceCreated restarts on the
        // same camera.
        if (camera != null) camera.stopPreview();
    }
}
