package com.quarador.android.widget;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static com.quarador.android.widget.DrawnSizesTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LCameraViewTest {
	private final List<Bitmap> photos = new ArrayList<>();

	@Test
	public void takesThePictureWithItsWatermark() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_FRONT);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_BACK);
		ShadowBitmapFactory.setAllowInvalidImageData(true); // the stand-in camera sends no JPEG bytes

		LCameraView view = new LCameraView(activity);
		view.setWaterMarkText("水印文字");
		view.setOnLCameraViewFinishListener(new LCameraView.OnLCameraViewFinishListener() {
			@Override
			public void onFinish(Bitmap bitmap, String path) {
				photos.add(bitmap);
			}
		});
		activity.setContentView(view, new ViewGroup.LayoutParams(480, 800));
		layout(view, 480, 800);

		view.startCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
		layout(view, 480, 800);
		ViewGroup bar = (ViewGroup) view.getChildAt(2);
		ViewGroup buttons = (ViewGroup) view.getChildAt(3);
		// The back camera is the second one here: flash offered.
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.VISIBLE, bar.getChildAt(0).getVisibility());
		bar.getChildAt(2).performClick(); // switch lens
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertEquals(View.INVISIBLE, bar.getChildAt(0).getVisibility());
		Camera camera = ReflectionHelpers.getField(view, "camera");

		LCameraView.CameraPreview preview = (LCameraView.CameraPreview) ((ViewGroup) view.getChildAt(0)).getChildAt(0);
		// The stand-in holder has no Surface; the preview takes a null holder for the same call.
		preview.surfaceChanged(null, 0, preview.getWidth(), preview.getHeight());
		((ViewGroup) buttons.getChildAt(1)).getChildAt(0).performClick(); // shutter
		((ViewGroup) buttons.getChildAt(2)).getChildAt(0).performClick(); // confirm

		assertTrue(shadowOf(camera).isReleased());
		assertEquals(1, photos.size());
		Bitmap photo = photos.get(0);
		assertEquals(100, photo.getWidth());
		// Drawn on a new bitmap: the photo, then the watermark over it.
		String[] drawn = shadowOf(photo).getDescription().split("\n");
		assertTrue(drawn.length > 2);
		assertEquals("Bitmap for 0 bytes", drawn[1]);
		assertTrue(drawn[2].startsWith("Bitmap ("));
	}

	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		ShadowCamera.addCameraInfo(id, info);
	}
}
