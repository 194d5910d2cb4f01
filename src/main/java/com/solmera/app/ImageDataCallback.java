/*
 * The map is null when picking is cancelled or fails.
 */
package com.solmera.app;

import java.util.Map;

/**
 * Receives a picked image as base64 JPEG, or a picked file's path, under "imageData".
 */
public interface ImageDataCallback {

    void onImageData(Map<String, String> data);
}
