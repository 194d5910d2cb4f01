/*
 * Opens a camera preview through CameraBuilder inside a plain activity and lets the preview start
 * by firing the fake surface's callbacks. It takes one picture and then hides the capture button.
 * The test checks that the preview, shutter and picture callbacks each ran exactly once and that
 * the button is gone. Finally it collapses the container, and the new layout pass must not throw.
 */
package com.quarador.android.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.FrameLayout;

import com.quarador.android.camera.preview.CameraPreview;
import com.quarador.android.camera.preview.CameraPreviewController;
import com.quarador.android.camera.preview.CameraPreviewListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraBuilderTest {

    @Test
    public void opensPreviewFragmentAndTakesPicture() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        container.setId(View.generateViewId());
        activity.setContentView(container);
        // Counters live in an array so the anonymous callbacks can change them: index 0 counts
        // shutters, 1 pictures taken, 2 preview starts.
        final int[] events = new int[3];
        CameraPreviewController controller = new CameraBuilder(activity)
                .setCallbacks(new Camera.ShutterCallback() {
                    @Override public void onShutter() { events[0]++; }
                }, new Camera.PictureCallback() {
                    @Override public void onPictureTaken(byte[] data, Camera camera) { events[1]++; }
                }, null)
                .setPreviewListener(new CameraPreviewListener() {
                    @Override public void onPreviewStarted() { events[2]++; }
                    // Any preview failure fails the test at once, with its cause.
                    @Override public void onPreviewFailed(Exception e) { throw new AssertionError(e); }
                })
                .open(null, container.getId());
        // Runs the posted work so the preview view is in the layout before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        CameraPreview preview = activity.findViewById(R.id.camera_preview);
        // Robolectric's fake surface holder never creates a surface by itself, so every callback
        // the preview registered gets surfaceCreated by hand.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The click must come while the button is still visible; hiding it comes next.
        activity.findViewById(R.id.tv_take_picture).performClick();
        controller.hideTakePictureButton();

        // The preview started exactly once, even though every registered surface callback was
        // fired.
        assertEquals(1, events[2]);
        assertEquals(1, events[0]);
        assertEquals(1, events[1]);
        assertTrue(activity.findViewById(R.id.tv_take_picture).getVisibility() == View.GONE);

        // a collapsed container lays the preview shade out with no height
        container.getLayoutParams().height = 0;
        // There is no assertion after this; the layout pass at zero height just has to complete.
        container.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
