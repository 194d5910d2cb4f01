/*
 * Called only when every permission is granted; a refusal calls nothing.
 */
package com.solmera.app;

/**
 * Told once every permission a page asked for is granted.
 */
public interface PermissionCallback {

    void onGranted();
}
