/*
 * Single-method source of the CameraParams that CameraPreview reads each time it opens a camera.
 */
package com.quarador.android.camera.preview;

import com.quarador.android.camera.CameraParams;

/**
 * Hands the camera options to the preview.
 */
public interface CameraParamsProvider {

    CameraParams getParams();
}
