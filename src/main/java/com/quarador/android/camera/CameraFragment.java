/*
 * Shows the camera preview screen, with a preview view, a wheel, a tips label and a capture
 * button, and serves as the controller that CameraBuilder.open returns. Params reach it through
 * the arguments bundle on first creation and through saved state after recreation, both under the
 * same key. attach must run before onActivityCreated, which reads the builder's listener and
 * callbacks to configure the preview. onStart and onStop start and stop the preview with the
 * fragment's visibility.
 */
package com.quarador.android.camera;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.quarador.android.camera.preview.CameraParamsProvider;
import com.quarador.android.camera.preview.CameraPreview;
import com.quarador.android.camera.preview.CameraPreviewController;
import com.quarador.android.camera.preview.PreviewBuilder;
import com.quarador.android.camera.widget.WheelView;

public final class CameraFragment extends Fragment implements View.OnClickListener, CameraPreviewController {
  /**
   * Filled in onCreateView from arguments or saved state; it can be null if neither bundle holds
   * the key.
   */
  private CameraParams params;
  private CameraPreview preview;
  /**
   * Set only by attach and never saved, so after recreation CameraBuilder.open must attach again
   * before onActivityCreated dereferences it.
   */
  private CameraBuilder builder;
  private WheelView wheelView;
  private TextView verifyTips, takePictureButton;

  /**
   * Package-private: CameraBuilder is the only caller, passing the params it already resolved.
   */
  static CameraFragment newInstance(CameraParams params) {
    final CameraFragment fragment = new CameraFragment();
    final Bundle b = new Bundle();
    b.putParcelable("extra_preview_params", params);
    fragment.setArguments(b);
    return fragment;
  }

  private void restoreParams(Bundle bundle) {
    params = bundle.getParcelable("extra_preview_params");
  }

  private void setupPreview(CameraBuilder builder) {
    final PreviewBuilder b = preview.getPreviewBuilder();
    b.setPreviewListener(builder.previewListener);
    b.setCallbacks(builder.shutterCallback, builder.pictureCallback, builder.previewCallback);
    // The preview gets a provider that returns this fragment's own params, so it uses the same
    // values that are saved and restored.
    b.setParamsProvider(new StaticParamsProvider(params));
  }

  private void takePicture() {
    // The wheel is stopped before the capture starts, even if there is no preview to capture from.
    stopWheel();
    if (preview != null) preview.takePicture();
  }

  private void stopWheel() {
    if (wheelView != null) wheelView.stop();
  }

  private void readArguments() {
    final Bundle b = getArguments();
    if (b != null) {
      params = b.getParcelable("extra_preview_params");
    }
  }

  private void applyPadding() {
    if (getContext() != null) {
      final int padding = ScreenUtils.dpToPx(getContext(), 16.0F);
      // If dpToPx gives 32 px and the status bar is 48 px, the label gets 32 px left and right, 16
      // + 48 = 64 px top and 16 px bottom.
      final int adaptivePadding = padding / 2 + ScreenUtils.getStatusBarHeight(getContext());
      verifyTips.setPadding(padding, adaptivePadding, padding, padding / 2);
    }
  }

  /**
   * Only stores the builder; configuration is deferred until the views exist in onActivityCreated.
   */
  CameraPreviewController attach(CameraBuilder builder) {
    this.builder = builder;
    return this;
  }

  @Override
  public void restartPreview() {
    if (preview != null) {
      preview.restartPreview();
    }
  }

  @Override
  public void hideTakePictureButton() {
    if (takePictureButton != null) {
      takePictureButton.setVisibility(View.GONE);
    }
  }

  @Override
  public void onActivityCreated(@Nullable Bundle bundle) {
    super.onActivityCreated(bundle);
    // The views are looked up here, after onCreateView has inflated the layout, so getView() is
    // non-null.
    preview = getView().findViewById(R.id.camera_preview);
    wheelView = getView().findViewById(R.id.wheel_view);
    verifyTips = getView().findViewById(R.id.tv_verify_tips);
    takePictureButton = getView().findViewById(R.id.tv_take_picture);
    takePictureButton.setOnClickListener(this);
    setupPreview(builder);
    // Status-bar padding is applied only when the builder's Camera2 flag was set.
    if (builder.camera2Enabled) applyPadding();
  }

  @Override
  public void onClick(View v) {
    if (v.getId() == R.id.tv_take_picture) {
      takePicture();
    }
  }

  @Nullable
  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // No saved state means first creation, so params come from the arguments; otherwise they come
    // from what onSaveInstanceState stored.
    if (savedInstanceState == null) {
      readArguments();
    } else {
      restoreParams(savedInstanceState);
    }
    return inflater.inflate(R.layout.modulecamera_fragment_face, container, false);
  }

  @Override
  public void onSaveInstanceState(@NonNull Bundle outState) {
    super.onSaveInstanceState(outState);
    // Keeps the params across recreation under the same key that newInstance uses.
    outState.putParcelable("extra_preview_params", params);
  }

  @Override
  public void onStart() {
    super.onStart();
    if (preview != null) preview.startPreview();
  }

  @Override
  public void onStop() {
    super.onStop();
    if (preview != null) preview.stopPreview();
  }

  /**
   * Wraps a fixed CameraParams so the preview builder can take it through the provider interface.
   */
  private static class StaticParamsProvider implements CameraParamsProvider {
    private final CameraParams params;

    StaticParamsProvider(CameraParams params) {
      this.params = params;
    }

    @Override
    public CameraParams getParams() {
      return params;
    }
  }
}
