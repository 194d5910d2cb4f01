/*
 * Holds the listener, camera callbacks and params provider that CameraPreview reads from these
 * package-private fields whenever startPreview or takePicture runs. Setters return this so calls
 * can chain. A field left null is skipped, or handed to the camera as null.
 */
package com.quarador.android.camera.preview;

import android.hardware.Camera;

/**
 * Callbacks and options of one CameraPreview; the preview reads them when it starts.
 */
public final class PreviewBuilder {
    CameraPreviewListener previewListener;
    Camera.ShutterCallback shutterCallback;
    Camera.PictureCallback pictureCallback;
    CaptureCallbacks captureCallbacks;
    CameraParamsProvider paramsProvider;

    public PreviewBuilder setPreviewListener(CameraPreviewListener listener) {
        previewListener = listener;
        return this;
    }

    public PreviewBuilder setCallbacks(Camera.ShutterCallback shutter, Camera.PictureCallback picture,
                                       CaptureCallbacks capture) {
        shutterCallback = shutter;
        pictureCallback = picture;
        captureCallbacks = capture;
        return this;
    }

    public PreviewBuilder setParamsProvider(CameraParamsProvider provider) {
        paramsProvider = provider;
        return this;
    }
}
