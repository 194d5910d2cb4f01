package com.quarador.android.camera.preview;

import android.hardware.Camera;

/**
 * Gets every preview frame while the preview runs.
 */
public interface CaptureCallbacks extends Camera.PreviewCallback {
}
