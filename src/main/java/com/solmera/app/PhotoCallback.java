/*
 * QuaradorWeexActivity.takePhoto passes the image map on unchanged, null included.
 */
package com.solmera.app;

import java.util.Map;

/**
 * Receives a taken or picked photo as base64 JPEG under "imageData".
 */
public interface PhotoCallback {

    void onResult(Map<String, String> map);
}
