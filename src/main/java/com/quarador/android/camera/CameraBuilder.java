/*
 * Collects capture callbacks, a parameter source and a Camera2 flag for one host activity, then
 * puts a preview fragment into a container and hands itself to that fragment. On a first launch it
 * creates a new fragment seeded with parameters and places it under a fixed tag. After the
 * activity is recreated it finds that same fragment again by tag. The fragment keeps a reference
 * to this builder and reads its package-private fields later in its own lifecycle.
 */
package com.quarador.android.camera;

import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.quarador.android.camera.preview.CameraParamsProvider;
import com.quarador.android.camera.preview.CameraPreviewController;
import com.quarador.android.camera.preview.CameraPreviewListener;
import com.quarador.android.camera.preview.CaptureCallbacks;

public final class CameraBuilder {
  private final AppCompatActivity host;
  private CameraParamsProvider paramsProvider;
  /**
   * Package-private so CameraFragment can read it directly; it becomes true only through
   * enableCamera2 on API 21 or later.
   */
  boolean camera2Enabled;
  Camera.ShutterCallback shutterCallback;
  Camera.PictureCallback pictureCallback;
  CaptureCallbacks previewCallback;
  CameraPreviewListener previewListener;

  public CameraBuilder(AppCompatActivity host) {
    if (host == null) {
      throw new NullPointerException("host == null");
    }
    this.host = host;
  }

  private CameraFragment addPreviewFragment(int resId) {
    CameraFragment fragment = CameraFragment.newInstance(buildParams());
    // commit() only schedules the transaction, so the fragment is not yet attached when returned;
    // attach merely stores the builder, so this order works.
    getFragmentManager().beginTransaction()
        .replace(resId, fragment, "Preview-Fragment")
        .commit();
    return fragment;
  }

  private CameraFragment findPreviewFragment() {
    // Uses the same tag as addPreviewFragment; if no fragment with that tag exists this returns
    // null.
    return (CameraFragment) getFragmentManager().findFragmentByTag("Preview-Fragment");
  }

  private CameraParams buildParams() {
    final CameraParamsProvider provider = paramsProvider;
    CameraParams params = provider != null ? provider.getParams() : null;
    // Falls back to default CameraParams when no provider is set or it returns null, so the
    // fragment always receives non-null params here.
    return params == null ? new CameraParams() : params;
  }

  private FragmentManager getFragmentManager() {
    return host.getSupportFragmentManager();
  }

  public CameraBuilder enableCamera2() {
    // On devices below Lollipop the call does nothing and the flag stays false.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      camera2Enabled = true;
    }
    return this;
  }

  public CameraBuilder setCallbacks(Camera.ShutterCallback shutterCallback,
                                    Camera.PictureCallback pictureCallback,
                                    CaptureCallbacks previewCallback) {
    this.shutterCallback = shutterCallback;
    this.pictureCallback = pictureCallback;
    this.previewCallback = previewCallback;
    return this;
  }

  public CameraBuilder setParamsProvider(CameraParamsProvider provider) {
    this.paramsProvider = provider;
    return this;
  }

  public CameraBuilder setPreviewListener(CameraPreviewListener listener) {
    this.previewListener = listener;
    return this;
  }

  /**
   * A null instance means the activity is starting fresh, so a new fragment is added; otherwise
   * the fragment the system restored is reused.
   */
  public CameraPreviewController open(Bundle instance, @IdRes int placeholder) {
    CameraFragment fragment = ((instance == null)
        ? addPreviewFragment(placeholder) : findPreviewFragment());
    return fragment.attach(this);
  }
}
