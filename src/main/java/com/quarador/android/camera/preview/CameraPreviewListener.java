/*
 * The callbacks CameraPreview sends from startPreview: one after the preview starts, and one
 * carrying the exception after it fails.
 */
package com.quarador.android.camera.preview;

/**
 * State of the camera preview.
 */
public interface CameraPreviewListener {

    void onPreviewStarted();

    /** The camera could not be opened or started, e.g. none present or no permission. */
    void onPreviewFailed(Exception e);
}
