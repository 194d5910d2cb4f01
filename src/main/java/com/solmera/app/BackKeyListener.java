/*
 * QuaradorWeexActivity calls this in place of its default Back handling.
 */
package com.solmera.app;

/**
 * Takes the Back key from a Weex page while it is set.
 */
public interface BackKeyListener {

    void onBackPressed();
}
