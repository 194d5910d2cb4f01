/*
 * The two actions the preview's host offers its caller: restarting the preview and hiding the
 * take-picture button.
 */
package com.quarador.android.camera.preview;

/**
 * What the host of the preview may do with it after it is opened.
 */
public interface CameraPreviewController {

    /** Starts the preview again, e.g. after a picture was taken. */
    void restartPreview();

    void hideTakePictureButton();
}
