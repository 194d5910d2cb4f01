/*
 * Builds a camera capture widget entirely in code. It has a preview surface with an optional
 * centred watermark, a tips line, a bar with flash and switch-camera labels, and round close,
 * shutter and confirm buttons. A host calls startCamera, which picks and opens a camera, attaches
 * it to the CameraPreview surface and shows the watermark; onClick then routes each tap to the
 * matching action method. The field state moves between 0 (previewing) and 1 (photo taken), and
 * updateButtons shows the shutter or the confirm button to match. The picture callback decodes the
 * JPEG into photo, and confirmPhoto rotates, optionally saves, watermarks and delivers it.
 */
package com.quarador.android.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarador.android.FrameworkConfig;
import com.quarador.android.ScreenInfo;
import com.quarador.android.widget.charts.LCheckmarkView;
import com.quarador.android.widget.charts.LPlusSignView;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.UUID;

/**
 * Nearly every method catches and drops its exceptions, so a failure usually shows up only as a
 * step that had no effect.
 */
public class LCameraView extends LinearLayout implements View.OnClickListener
{
	private Context context = null;
	private float density = 1;
	
	private TextView tipsText = null;
	
	private Camera camera = null;
	private CameraPreview preview = null;
	
	private LinearLayout flashLayout = null;
	private TextView flashText = null;
	
	private LinearLayout captureLayout = null;
	private LinearLayout switchLayout = null;
	
	private LRoundView closeButton = null;
	private LRoundView shotButton = null;
	private LRoundView confirmButton = null;
	
	
	/**
	 * Set by chooseCameraId, so it stays 0 until startCamera runs; updateButtons hides the switch
	 * label unless it is above 1.
	 */
	private int cameraCount = 0;
	/**
	 * A Surface.ROTATION_* constant read once from the default display in initViews;
	 * chooseCameraId turns it into degrees.
	 */
	private int displayRotation = 0;
	/**
	 * Degrees handed to setDisplayOrientation (or setRotation on older platforms) by startCamera.
	 */
	private int previewOrientation = 0;
	/**
	 * The sensor orientation of the open camera; composePhoto rotates the decoded photo by this
	 * many degrees.
	 */
	private int imageRotation = 0;
	
	private int cameraId = 0;
	/**
	 * Facing of the open camera (Camera.CameraInfo.CAMERA_FACING_BACK or _FRONT).
	 */
	private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
	/**
	 * -1 until initViews runs, 0 while previewing, and 1 after a picture was taken and is waiting
	 * to be confirmed or retaken.
	 */
	private int state = -1;
	
	/**
	 * Starts as "off" in initViews and cycles through five mode strings in toggleFlash; it is
	 * applied to a back camera in startCamera only if supported.
	 */
	private String flashMode = null;
	
	private Camera.PictureCallback pictureCallback = null;
	private Bitmap photo = null;
	private String photoPath = null;
	
	
	/**
	 * Compared with 0, which is View.VISIBLE; any other value skips both showing the watermark and
	 * stamping it into the photo.
	 */
	private int  watermarkVisibility = 0;
	private String  watermarkText = null;
	private int  watermarkTextColor = Color.rgb(132, 132, 132);
	/**
	 * Read from the FrameworkConfig singleton when the view is constructed;
	 * setWaterMarkTextFontSize replaces it.
	 */
	private float watermarkTextSize = FrameworkConfig.getInstance().watermarkFontSize;
	private int  watermarkBorderColor = Color.rgb(132, 132, 132);
	
	/**
	 * These four flags are passed to WatermarkLayout.setBorderVisibility when the text watermark
	 * is built.
	 */
	private boolean borderLeft = true;
	private boolean borderTop = true;
	private boolean borderRight = true;
	private boolean borderBottom = true;

	/**
	 * When set, this bitmap is shown instead of the text watermark.
	 */
	private Bitmap watermarkBitmap = null;
	
	/**
	 * Gates savePhoto inside composePhoto; while false, photoPath is never assigned.
	 */
	private boolean saveEnabled = false;
	/**
	 * Chooses between the "/Camera" and "/system/Camera" subfolders under the storage path in
	 * savePhoto.
	 */
	private boolean useCameraDir = true;
	private ImageView watermarkImage = null;
	
	/**
	 * Forwarded to the preview as its target size; surfaceChanged uses them only when both are
	 * positive.
	 */
	private int previewWidth = 0;
	private int previewHeight = 0;
	
	/**
	 * -1 leaves the camera's default JPEG quality; setQuality stores only values from 1 to 100,
	 * and startCamera applies them.
	 */
	private int jpegQuality = -1;
	private int pictureFormat = ImageFormat.JPEG;
	
	
	private OnLCameraViewErrorListener errorListener = null;
	private OnLCameraViewCloseListener closeListener = null;
	private OnLCameraViewFinishListener finishListener = null;
		
	
	
	/**
	 * The context is expected to be an Activity: initViews casts it to reach the window manager,
	 * and a failed cast ends initViews early through its catch.
	 */
	public LCameraView(Context context)
	{
		super(context);
		
		this.context = context;
		
		initViews();
	}
	
	/**
	 * Measures the view with no size limits, lays it out at its natural size and returns its
	 * drawing cache. The bitmap belongs to the view's cache, and the result is null for a null
	 * view or on any exception.
	 */
	private Bitmap captureView(View viewContainer)
	{
		Bitmap bitmap = null;
		try
		{
			if(viewContainer != null)
			{
				int childWidth  = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				int childHeight = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
				viewContainer.measure(childWidth, childHeight);
				viewContainer.layout(0, 0, viewContainer.getMeasuredWidth(), viewContainer.getMeasuredHeight());	
				viewContainer.buildDrawingCache();
				bitmap = viewContainer.getDrawingCache();
			}
		}
		catch(Exception ex){}
		return bitmap;
	}
	
	/**
	 * true registers this view as click listener on all five controls, and false clears them; a
	 * null control is skipped.
	 */
	private void setClickListeners(boolean bRegister)
	{
		try
		{
			if(null != flashLayout)
				flashLayout.setOnClickListener(bRegister ? this : null);
			if(null != switchLayout)
				switchLayout.setOnClickListener(bRegister ? this : null);
			if(null != shotButton)
				shotButton.setOnClickListener(bRegister ? this : null);
			if(null != confirmButton)
				confirmButton.setOnClickListener(bRegister ? this : null);
			if(null != closeButton)
				closeButton.setOnClickListener(bRegister ? this : null);
		}
		catch (Exception e) {}
	}
	
	
	/**
	 * Rounds the raw sample size up to a power of two while it is at most 8, and above 8 to the
	 * next multiple of 8. For example, 3 becomes 4 and 13 becomes (13 + 7) / 8 * 8 = 16.
	 */
	private int calcSampleSize(BitmapFactory.Options outOpts, int reqWidth, int reqHeight)
	{
        int sampleSize = computeSampleSize(outOpts, reqWidth, reqHeight);
        int roundedSize;
        // round up to a power of two, or to a multiple of 8 above 8
        if(sampleSize <= 8)
        {
            roundedSize = 1;
            while(roundedSize < sampleSize)
                roundedSize <<= 1;
            
        }
        else
        {
            roundedSize = (sampleSize + 7) / 8 * 8;
        }
        return roundedSize;
    }

    /**
     * reqHeight is used as a maximum pixel count, giving ceil(sqrt(w*h / reqHeight)). reqWidth is
     * a minimum side length giving an upper bound; -1 disables either one. With reqWidth -1 the
     * bound is 128, so the pixel-count value is returned unless both are -1, which yields 1.
     */
    private int computeSampleSize(BitmapFactory.Options outOpts, int reqWidth, int reqHeight)
    {
        double width  = (double)outOpts.outWidth;
        double height = (double)outOpts.outHeight;
        int initSize = reqHeight != -1 ? (int)Math.ceil(Math.sqrt(width * height / (double)reqHeight)) : 1;
        int maxSize = reqWidth != -1 ? (int)Math.min(Math.floor(width / (double)reqWidth), Math.floor(height / (double)reqWidth)) : 128;
        if(maxSize < initSize)
            return initSize;
        if(reqHeight == -1 && reqWidth == -1)
            initSize = 1;
        else
        if(reqWidth != -1)
            initSize = maxSize;
        return initSize;
    }
	
	/**
	 * Decodes in two passes: a bounds-only pass to read the JPEG size, then a sampled decode. Any
	 * previous photo is recycled first.
	 */
	private void  decodePhoto(byte[] data)
	{
		try
		{
			if(photo != null)
				photo.recycle();
			
			if(data != null)
			{
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
				// Caps decoded pixels near the chosen picture-size area. For example, a 4000x3000
				// JPEG (12,000,000 px) against 1920x1080 (2,073,600 px) gives ceil(sqrt(5.79)) =
				// 3, which is rounded to 4, so the image decodes at 1000x750.
				bitmapOptions.inSampleSize = calcSampleSize(bitmapOptions, -1, preview.getSize().width * preview.getSize().height);
				bitmapOptions.inJustDecodeBounds = false;
				photo = BitmapFactory.decodeByteArray(data, 0, data.length, bitmapOptions);
			}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Returns the last camera whose facing matches, falls back to 0 when none matches, and returns
	 * -1 on any exception. As side effects it sets cameraCount, facing, previewOrientation and
	 * imageRotation.
	 */
	private int chooseCameraId(int cameraFacing)
	{
		int cameraId = -1;
		try 
		{
			cameraCount = Camera.getNumberOfCameras();
			
			Camera.CameraInfo cameraInfo = null;
			if(0 < cameraCount)
			{
				cameraInfo = new Camera.CameraInfo();
				
				for(int i = 0;i < cameraCount;i ++)
				{
					Camera.getCameraInfo(i, cameraInfo);
					
					if( cameraInfo.facing == cameraFacing)
						cameraId = i;
				}
			}
			
			// No camera matched the facing, or no camera was counted, so the first camera is used.
			if(cameraId == -1)
				cameraId = 0;
			
			if(cameraInfo == null)
				cameraInfo = new Camera.CameraInfo();
			
			if(cameraInfo != null)
			{
				Camera.getCameraInfo(cameraId, cameraInfo);
				facing = cameraInfo.facing;
				
				int degrees = 0;
				// Converts the display rotation constant into degrees; an unknown value leaves 0.
				switch (displayRotation)
				{
					case Surface.ROTATION_0:
					degrees = 0;
					break;

					case Surface.ROTATION_90:
					degrees = 90;
					break;

					case Surface.ROTATION_180:
					degrees = 180;
					break;

					case Surface.ROTATION_270:
					degrees = 270;
					break;
				}
	
				// Front cameras are mirrored, so the sum is negated. For example, sensor 270 with
				// display 0 gives 270, then (360 - 270) % 360 = 90.
				if(cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
				{
					previewOrientation = (cameraInfo.orientation + degrees) % 360;
					previewOrientation = (360 - previewOrientation) % 360;  // compensate the mirror
				}
				else 
				{  // back-facing
					// For example, a back sensor at 90 with the display at 90 gives (90 - 90 +
					// 360) % 360 = 0.
					previewOrientation = (cameraInfo.orientation - degrees + 360) % 360;
				}
				
				// The raw sensor orientation is stored for the captured image, without the display
				// rotation that the preview uses.
				imageRotation = cameraInfo.orientation;
			}
		} 
		catch (Exception ex) 
		{
			cameraId = -1;
		}
		return cameraId;
	}
	
	/**
	 * Advances the mode through torch, on, off, auto, red-eye and back to torch, updating the
	 * label each time. A null or unknown mode matches no branch and stays unchanged.
	 */
	private void  toggleFlash()
	{
		try
		{
			if("torch".equals(flashMode))
			{
				flashMode = "on";
				if(flashText != null)
					flashText.setText("开启模式");
			}
			else 
			if("on".equals(flashMode))
			{
				flashMode = "off";
				if(flashText != null)
					flashText.setText("关闭模式");
			}
			else 
			if("off".equals(flashMode))
			{
				flashMode = "auto";
				if(flashText != null)
					flashText.setText("自动模式");
			}
			else 
			if("auto".equals(flashMode))
			{
				flashMode = "red-eye";
				if(flashText != null)
					flashText.setText("红眼模式");
			}
			else 
			if("red-eye".equals(flashMode))
			{
				flashMode = "torch";
				if(flashText != null)
					flashText.setText("填充模式");
			}	
			
			// The label changes even when the camera does not list the new mode; in that case the
			// camera parameters are left as they were.
			if(null != camera)
			{
				Camera.Parameters param = camera.getParameters();
				if(null != param)
				{
					List<String> flashModes = param.getSupportedFlashModes();
					if(null != flashModes && flashModes.contains(flashMode))
					{
						param.setFlashMode(flashMode);
						camera.setParameters(param);
					}
				}
			}
		}
		catch (Exception ex) {}
	}
	
	/**
	 * stopCamera releases the current camera and resets state to 0 before the opposite facing is
	 * opened. startCamera rebuilds the watermark only while its image is still GONE, so the
	 * existing watermark is kept.
	 */
	private void  switchCamera()
	{
		try
		{
			if(photo != null)
				photo.recycle();
			
			stopCamera();
			// Opens a camera facing the other way. chooseCameraId() falls back to camera 0 when
			// none does.
			startCamera(facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		catch(Exception ex){}
	}
	
	/**
	 * The camera is released before composing. Composing and delivery happen only when a finish
	 * listener is set, so without one the photo is neither rotated, saved nor watermarked.
	 */
	private void  confirmPhoto()
	{
		try
		{
			stopCamera();
			if(finishListener != null)
			{
				composePhoto();
				finishListener.onFinish(photo, photoPath);
			}
		}
		catch(Exception ex){}
	}
	
	/**
	 * In state 1 the close button acts as retake: the photo is recycled, preview restarts and the
	 * shutter returns. In any other state it releases the camera and notifies the close listener.
	 */
	private void  retakeOrClose()
	{
		try
		{
			if(photo != null)
				photo.recycle();
			
			if(1 == state)
			{
				state = 0;
				
				if(null != camera)
					camera.startPreview();
				
				updateButtons();
			}
			else
			{
				stopCamera();
				if(closeListener != null)
				{
					closeListener.onClose();
				}
			}
		}
		catch(Exception ex){}
	}
	
	/**
	 * Capture is asynchronous. The result arrives in pictureCallback, which moves state to 1, and
	 * the previous photo is recycled first.
	 */
	private void  takePhoto()
	{
		try
		{
			if(null != photo)
				photo.recycle();
			if(null != camera)
				camera.takePicture(null, null, pictureCallback);
		}
		catch(Exception ex){}
	}
	
	/**
	 * Checks only that the device declares a camera feature; false when the context or package
	 * manager is null.
	 */
	private boolean  hasCamera()
	{
		boolean result = false;
		try
		{
			if(null != context)
			{
				PackageManager pm = context.getPackageManager();
				if(null != pm)
					result = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA);
			}
		}
		catch (Exception e) {}
		return result;
	}
		
	/**
	 * Builds the vertical layout top to bottom. The preview container takes all space left by the
	 * tips line, the 40dp bar and the 120dp button row, and listeners are registered at the end.
	 */
	private void   initViews()
	{
		try
		{
			flashMode = "off";
			state = 0;
			
			
			density = ScreenInfo.getInstance().getDensity();
			
			setOrientation(LinearLayout.VERTICAL);
			setBackgroundColor(Color.BLACK);
			
			
			// Switches to state 1 and updates the buttons before decoding, so the confirm button
			// appears even if decoding fails. On an exception the photo is dropped and the error
			// listener is told, but only when one is set.
			pictureCallback = new Camera.PictureCallback()
			{
				@Override
				public void onPictureTaken(byte[] data, Camera camera)
				{
					try
					{
						// Stops preview through the outer view's camera field, not the callback's
						// parameter.
						LCameraView.this.camera.stopPreview();
						state = 1;
						updateButtons();
						if(data != null)
							decodePhoto(data);
					}
					catch(Exception ex)
					{
						if(errorListener != null)
						{
							if(photo != null)
							{
								photo.recycle();
								photo = null;
							}
							errorListener.onError();
						}
					}
				}
			};
			
			RelativeLayout viewContainer = new RelativeLayout(context);
			// Zero height with weight 1 lets this container fill whatever height the fixed-size
			// rows leave.
			LinearLayout.LayoutParams viewParam = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0);
			viewParam.weight = 1;
			viewContainer.setLayoutParams(viewParam);
			viewContainer.setBackgroundColor(Color.BLACK);
			
			preview = new CameraPreview(context);
			if(preview != null)
			{
				 WindowManager win = ((Activity)context).getWindowManager();
				 if(win != null)
				 {
					 Display display = win.getDefaultDisplay();
					 if(display != null)
					 {
						 displayRotation = display.getRotation();
					 }
				 }
				 
				viewContainer.addView(preview, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			}
			
			// Starts GONE; startCamera fills it with the bitmap or rendered text and shows it.
			watermarkImage = new ImageView(context);
		    if(watermarkImage != null)
		    {
		    	RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		    	imageParam.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		    	
		    	watermarkImage.setLayoutParams(imageParam);
		    	watermarkImage.setVisibility(View.GONE);
		    	viewContainer.addView(watermarkImage);
		    }	
			addView(viewContainer);
			
			
			tipsText = new TextView(context);
			if(tipsText != null)
			{
				tipsText.setTextSize(FrameworkConfig.getInstance().tipsFontSize);
				tipsText.setTextColor(Color.WHITE);
				tipsText.setPadding((int)(5 * density), 0, 0, (int)(5 * density));
				addView(tipsText, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
			
			// A 40dp bar with only its bottom border drawn, holding the flash label, an empty
			// middle slot and the switch label in a 1:2:1 width ratio.
			LBorderLinearLayout frameLayout = new LBorderLinearLayout(context);
			frameLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(40 * density)));
			frameLayout.setBorderVisibility(false, false, false, true);
			frameLayout.setBorderColor(Color.parseColor("#1e1e1e"));
			frameLayout.setBackgroundColor(Color.BLACK);
			
			
			flashLayout = new LinearLayout(context);
			if(flashLayout != null)
			{
				LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
				cParam.weight = 1;
				flashLayout.setLayoutParams(cParam);
				flashLayout.setGravity(Gravity.CENTER);
				
				flashText = new TextView(context);
				if(flashText != null)
				{
					flashText.setTextSize(FrameworkConfig.getInstance().buttonFontSize);
					flashText.setTextColor(Color.WHITE);
					flashText.setText("关闭模式");
					
					flashLayout.addView(flashText);
				}
				frameLayout.addView(flashLayout);
			}
			
			LinearLayout layout = new LinearLayout(context);
			LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			lParam.weight = 2;
			layout.setLayoutParams(lParam);
			layout.setGravity(Gravity.CENTER);
			
			
			captureLayout = new LinearLayout(context);
			if(captureLayout != null)
			{
				LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
				captureLayout.setLayoutParams(cParam);
				layout.addView(captureLayout);
			}
			frameLayout.addView(layout);
			
			switchLayout = new LinearLayout(context);
			if(switchLayout != null)
			{
				LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
				cParam.weight = 1;
				switchLayout.setLayoutParams(cParam);
				switchLayout.setGravity(Gravity.CENTER);
				
				TextView textView = new TextView(context);
				textView.setTextSize(FrameworkConfig.getInstance().buttonFontSize);
				textView.setTextColor(Color.WHITE);
				textView.setText("切换镜头");
				switchLayout.addView(textView);
				frameLayout.addView(switchLayout);
			}
			addView(frameLayout);
			
			
			// Close, shutter and confirm slots share the row in a 1:2:1 width ratio, each centring
			// its round button.
			LinearLayout buttonContainer = new LinearLayout(context);
			buttonContainer.setOrientation(HORIZONTAL);
			
			LinearLayout closeLayout = new LinearLayout(context);
			LinearLayout.LayoutParams closeParam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			closeParam.weight = 1;
			closeLayout.setLayoutParams(closeParam);
			closeLayout.setGravity(Gravity.CENTER);
			closeButton = new LRoundView(context);
			if(closeButton != null)
			{
				closeButton.setColor(Color.rgb(132, 132, 132));
				closeButton.setPaintStyle(Paint.Style.STROKE);
				closeButton.setStrokeWidth(1.2f);
				closeButton.setGravity(Gravity.CENTER);
				
				// A plus sign rotated 45 degrees draws the cross on the close button.
				LPlusSignView plusSignView = new LPlusSignView(context);
				plusSignView.setRotateDegrees(45);
				plusSignView.setColor(Color.WHITE);
				plusSignView.setStrokeWidth(1);
				closeButton.addView(plusSignView, new LinearLayout.LayoutParams((int)(12 * density), (int)(12 * density)));
				closeLayout.addView(closeButton, new LinearLayout.LayoutParams((int)(30 * density), (int)(30 * density)));
			}
			buttonContainer.addView(closeLayout);
			
			LinearLayout shotLayout = new LinearLayout(context);
			LinearLayout.LayoutParams shotParam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			shotParam.weight = 2;
			shotLayout.setLayoutParams(shotParam);
			shotLayout.setGravity(Gravity.CENTER);
			shotButton = new LRoundView(context);
			if(shotButton != null)
			{
				shotButton.setColor(Color.rgb(245, 245, 245));
				shotButton.setPaintStyle(Paint.Style.STROKE);
				shotButton.setStrokeWidth(1.8f);
				shotButton.setGravity(Gravity.CENTER);
				
				LRoundView innerView = new LRoundView(context);
				innerView.setColor(Color.WHITE);
				// A filled 52dp disc inside the 60dp outlined ring forms the shutter.
				shotButton.addView(innerView, new LinearLayout.LayoutParams((int)(52 * density), (int)(52 * density)));
				shotLayout.addView(shotButton, new LinearLayout.LayoutParams((int)(60 * density), (int)(60 * density)));
			}
			buttonContainer.addView(shotLayout);
			
			LinearLayout confirmLayout = new LinearLayout(context);
			LinearLayout.LayoutParams confirmParam = new LinearLayout.LayoutParams(0, LayoutParams.FILL_PARENT);
			confirmParam.weight = 1;
			confirmLayout.setLayoutParams(confirmParam);
			confirmLayout.setGravity(Gravity.CENTER);
			confirmButton = new LRoundView(context);
			if(confirmButton != null)
			{
				confirmButton.setColor(Color.rgb(132, 132, 132));
				confirmButton.setPaintStyle(Paint.Style.STROKE);
				confirmButton.setStrokeWidth(1.2f);
				confirmButton.setGravity(Gravity.CENTER);
				
				LCheckmarkView checkmarkView = new LCheckmarkView(context);
				checkmarkView.setColor(Color.WHITE);
				checkmarkView.setStrokeWidth(1);
				confirmButton.addView(checkmarkView, new LinearLayout.LayoutParams((int)(12 * density), (int)(12 * density)));
				confirmLayout.addView(confirmButton, new LinearLayout.LayoutParams((int)(30 * density), (int)(30 * density)));
			}
			buttonContainer.addView(confirmLayout);
			
			addView(buttonContainer, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(120 * density)));
			setClickListeners(true);
			// state is 0 here, so the shutter shows and confirm is hidden from the start.
			updateButtons();
		}
		catch (Exception e) {}
	}
	
	/**
	 * Rotates the photo by the sensor orientation, saves it if enabled, then draws the watermark
	 * image centred over it. On any exception the photo is recycled and set to null, so the finish
	 * listener receives null.
	 */
	private void  composePhoto()
	{
		try
		{
			if(photo != null && imageRotation != 0)
			{
				BitmapFactory.Options outOpts = new BitmapFactory.Options();
				Matrix matrix = new Matrix();
				matrix.postRotate(imageRotation);
				// For example, imageRotation 90 turns a 1000x750 photo into 750x1000.
				photo = Bitmap.createBitmap(photo, 0, 0,photo.getWidth(), photo.getHeight(), matrix, true);
			}
			
			// Saving happens before the watermark is drawn, so the saved file carries the rotation
			// but no watermark.
			if(saveEnabled)
				savePhoto();
			
			// Stops here when no watermark is wanted; the rotated photo is still what gets
			// delivered.
			if(photo == null || watermarkVisibility != 0 || null == watermarkImage)
				return ;
			
			
			// The drawing cache is switched on only to read the on-screen watermark pixels, and
			// the finally block turns it off again.
			watermarkImage.setDrawingCacheEnabled(true);
			Bitmap bitmap = watermarkImage.getDrawingCache();
			if(bitmap != null)
			{
				Matrix matrix = new Matrix();
				float scaleWidth  = 1;
				float scaleHeight = 1;
				
				if(null != preview)
				{
					// The watermark width cancels out, leaving photo width over preview view
					// width. For example, 750 / 1080 gives about 0.69, so the watermark keeps the
					// same share of the frame as on screen.
					scaleWidth = (float)watermarkImage.getWidth()  / (float)preview.getViewWidth() * (float)photo.getWidth() / (float)watermarkImage.getWidth();
					scaleHeight = (float)watermarkImage.getHeight()  / (float)preview.getViewHeight() * (float)photo.getHeight() / (float)watermarkImage.getHeight();
				}
				
				matrix.postScale(scaleWidth, scaleHeight);
				Bitmap bmRotate = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
				if(bmRotate != null)
				{
					Bitmap bmCompose = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), photo.getConfig());
					if(bmCompose != null)
					{
						Canvas cv = new Canvas(bmCompose);
						cv.drawBitmap(photo, 0, 0, null);
						photo.recycle();
						// Centres the scaled watermark on the photo.
						cv.drawBitmap(bmRotate, photo.getWidth() / 2 - bmRotate.getWidth() / 2, (photo.getHeight() / 2 - bmRotate.getHeight() / 2), null);
						bmRotate.recycle();
						photo = bmCompose;
					}
				}
			}
		}
		catch(Exception ex)
		{
			if(photo != null)
			{
				photo.recycle();
				photo = null;
			}
			if(errorListener != null)
			{
				errorListener.onError();
			}
		}
		finally
		{
			if(watermarkImage != null)
				watermarkImage.setDrawingCacheEnabled(false);
		}
	}
	
	/**
	 * Writes the photo as a JPEG at quality 100 under a folder named after the storage path and
	 * subfolder, creating it if needed. The file name is a random UUID with its dashes removed.
	 * photoPath is set only after the write finishes.
	 */
	protected  void savePhoto()
	{
		try
		{
			if(photo != null)
			{
				File targetFile  = null;
				File targetPath = new File(Environment.getExternalStorageDirectory().getPath(), ScreenInfo.getInstance().getStoragePath() + (useCameraDir ? "/Camera" : "/system/Camera"));
				if(!targetPath.exists())
					targetPath.mkdirs();
				if(targetPath.exists())
				{
					targetFile = new File(targetPath, UUID.randomUUID().toString().replace("-","") + ".jpg");
					BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(targetFile));
					photo.compress(Bitmap.CompressFormat.JPEG, 100, output);
					output.flush();
					output.close();
					photoPath = targetFile.getAbsolutePath();
				}
			}
		}
		catch (Exception e){}
	}

	
	/**
	 * Picks a camera for the wanted facing, opens it and configures flash, focus, format, quality
	 * and orientation. It then hands the camera to the preview, starts preview and shows the
	 * watermark. Call stopCamera first when a camera is already open.
	 */
	public  void  startCamera(int cameraFacing)
	{
		try
		{
			if(hasCamera())
			{
				cameraId = chooseCameraId(cameraFacing);
				if(cameraId >= 0 && preview != null)
				{
					camera = Camera.open(cameraId);
					if(null != camera)
					{
						Camera.Parameters param = camera.getParameters();
						if(null != param)
						{
							// A front camera gets no flash and no focus mode.
							if(facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
							{
								List<String> flashModes = param.getSupportedFlashModes();
								if(null != flashModes && flashModes.contains("off"))
									param.setFlashMode("off");
								if(null != flashLayout)
									flashLayout.setVisibility(View.INVISIBLE);
							}
							else 
							{
								List<String> flashModes = param.getSupportedFlashModes();
								if(null != flashModes && flashModes.contains(flashMode))
									param.setFlashMode(flashMode);
								if(null != flashLayout)
									flashLayout.setVisibility(View.VISIBLE);
								
								// Any running autofocus is cancelled before the focus mode is
								// changed.
								camera.cancelAutoFocus();
								List<String> focusModes = param.getSupportedFocusModes();
								if(null != focusModes)
								{
									// Continuous picture focus is preferred; auto is the fallback,
									// and neither is set when the camera lists neither.
									if(focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
										param.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
									else 
									if(focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO))
										param.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
								}
							}
							param.setPictureFormat(pictureFormat);
							if(jpegQuality > 0)
								param.set("jpeg-quality", jpegQuality);
							// From FROYO on, orientation is applied to the preview display;
							// earlier platforms only get the rotation parameter.
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
								camera.setDisplayOrientation(previewOrientation);
							else
								param.setRotation(previewOrientation);
							
							camera.setParameters(param);
						}
						// The target size is set before setCamera so that a later surfaceChanged
						// can see it.
						preview.setWidth(previewWidth);
						preview.setHeight(previewHeight);
						preview.setCamera(camera);
						camera.startPreview();
					}
				}
				
				// Runs only while the watermark image is still GONE, so the watermark is built
				// once per view. The bitmap takes precedence over the text, and with neither set
				// the empty image is simply made visible.
				if(watermarkVisibility == 0 && watermarkImage != null && View.GONE == watermarkImage.getVisibility())
				{
					if(watermarkBitmap != null)
					{
						watermarkImage.setImageBitmap(watermarkBitmap);
					}
					else
					if(watermarkText != null && !"".equals(watermarkText))
					{
						WatermarkLayout watermarkLayout = new WatermarkLayout(context);
						watermarkLayout.setWatermarkText(watermarkText);
						watermarkLayout.setWatermarkTextColor(watermarkTextColor);
						watermarkLayout.setWatermarkTextSize(watermarkTextSize);
						watermarkLayout.setBorderColor(watermarkBorderColor);
						watermarkLayout.setBorderVisibility(borderLeft, borderTop, borderRight, borderBottom);
						watermarkImage.setImageBitmap(captureView(watermarkLayout));
					}
					watermarkImage.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				// Shows a tip when the device lacks a camera feature; no camera is opened.
				setTipsText("未能找到相机硬件模块");
			}
			// Refreshes the switch label, since cameraCount was just updated by chooseCameraId.
			updateButtons();
		}
		catch (Exception e) 
		{
			// An open failure, for example a camera held by another app, ends up here as a tip.
			setTipsText("打开相机失败，请重启您的手机");
		}
	}
	
	/**
	 * Shows the shutter in state 0 and confirm in state 1, leaving both unchanged for any other
	 * state. The switch label is made INVISIBLE, not GONE, when fewer than two cameras exist, so
	 * the bar keeps its layout.
	 */
	protected  void  updateButtons()
	{
		try
		{
			if(this.state == 0)
			{
				if(null != shotButton)
					shotButton.setVisibility(VISIBLE);
				if(null != confirmButton)
					confirmButton.setVisibility(GONE);
			}
			else 
			if(1 == this.state)
			{
				if(null != shotButton)
					shotButton.setVisibility(GONE);
				if(null != confirmButton)
					confirmButton.setVisibility(VISIBLE);
			}
			if(null != switchLayout)
				switchLayout.setVisibility(1 >= cameraCount ? INVISIBLE : VISIBLE); 
		}
		catch (Exception e) {}
	}
	
	/**
	 * Resets state to 0 even when no camera is open, then stops preview and releases the camera.
	 */
	public void stopCamera()
	{
		try
		{
			state = 0;
			if(null != camera)
			{
				camera.stopPreview();
				camera.release();
			}
			camera = null;
		}
		catch(Exception ex)
		{
			Log.e("test", ex.getMessage());
		}
	}
	
	/**
	 * Dispatches on the identity of the clicked view; taps on any other view are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		try
	    {
			if(null != v)
			{
				if(v == flashLayout)
				{
					toggleFlash();
				}
				else
				if(v == switchLayout)
				{
					switchCamera();
				}
				else
				if(v == shotButton)
				{
					takePhoto();
				}
				else
				if(v == closeButton)
				{
					retakeOrClose();
				}
				else
				if(v == confirmButton)
				{
					confirmPhoto();
				}
			}
		}
		catch(Exception ex){}
	}
		
	public  void  setOnLCameraViewCloseListener(OnLCameraViewCloseListener listener) {
		closeListener = listener;
	}
	
	public  void  setOnLCameraViewErrorListener(OnLCameraViewErrorListener listener) {
		errorListener = listener;
	}
	
	public  void  setOnLCameraViewFinishListener(OnLCameraViewFinishListener listener) {
		finishListener = listener;
	}
	
	/**
	 * Takes effect at the next startCamera.
	 */
	public void   setPixelformat(int format) {
		pictureFormat = format;
	}
	
	/**
	 * Values outside 1 to 100 are ignored and the previous quality is kept.
	 */
	public void   setQuality(int quality)
	{
		if(quality > 0 && quality <= 100)
			jpegQuality = quality;
	}
	
	public  void  setTipsText(String text) 
	{
		if(null != tipsText)
			tipsText.setText(text);
	}
	
	public  void  setTipsVisibility(int visibility) 
	{
		if(null != tipsText)
			tipsText.setVisibility(visibility);
	}

	/**
	 * The watermark setters take effect only at a startCamera call made while the watermark image
	 * is still GONE.
	 */
	public  void  setWaterMarkBitmap(Bitmap bitmap)
	{
		watermarkBitmap = bitmap;
	}
	
	public  void setWaterMarkText(String text)
	{
		watermarkText = text;
	}
	
	public  void  setWaterMarkTextBorderColor(int color)
	{
		watermarkBorderColor = color;
	}
	
	public  void  setWaterMarkTextColor(int color)
	{
		watermarkTextColor = color;
	}

	public  void  setWaterMarkTextFontSize(float fontSize)
	{
		watermarkTextSize = fontSize;
	}
	
	/**
	 * 0 (View.VISIBLE) enables the watermark on screen and in the photo; it is read at startCamera
	 * and at compose time.
	 */
	public  void  setWaterMarkVisibility(int visibility) {
		watermarkVisibility = visibility;
	}
		

	public interface OnLCameraViewCloseListener {
		void onClose();
	}
	
	public interface OnLCameraViewErrorListener {
		void onError();
	}
	
	/**
	 * The bitmap is null after a compose failure. path is null unless savePhoto has written a
	 * file.
	 */
	public interface OnLCameraViewFinishListener {
		void onFinish(Bitmap bitmap, String path);
	}
	
	
	/**
	 * A bordered, transparent box wrapping one text view; startCamera renders it to a bitmap
	 * through captureView for the watermark image.
	 */
	class  WatermarkLayout extends LBorderLinearLayout
	{
		private Context context = null;
		private float density = 1;
		
		private TextView  watermarkView = null;
		
		public WatermarkLayout(Context context) 
		{
			super(context);
			this.context = context;
			
			initView();
		}
		
		
		private void   initView()
		{
			try
			{
				density = ScreenInfo.getInstance().getDensity();
				setGravity(Gravity.CENTER);
				setBorderVisibility(true, true, true, true);
				setBorderColor(Color.rgb(132, 132, 132));
				setBackgroundColor(0);
				setStrokeWidth(0.6f);
				setPadding((int)(5 * density), (int)(5 * density), (int)(5 * density), (int)(5 * density));

				if(null != context)
				{
					watermarkView = new TextView(context);
					if(null != watermarkView)
					{
						watermarkView.setTextSize(FrameworkConfig.getInstance().watermarkFontSize);
						watermarkView.setTextColor(Color.rgb(132, 132, 132));
						// Placeholder text, replaced by setWatermarkText when the watermark is
						// built.
						watermarkView.setText("水印");
						addView(watermarkView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					}
				}
			}
			catch(Exception ex){}
		}
		
		public  void  setWatermarkTextSize(float textSize)
		{
			if(null != watermarkView)
				watermarkView.setTextSize(textSize);
		}
		
		public  void  setWatermarkTextColor(int textColor)
		{
			if(null != watermarkView)
				watermarkView.setTextColor(textColor);
		}
		
		/**
		 * A null text is shown as an empty string.
		 */
		public void  setWatermarkText(String text)
		{
				if(null != watermarkView)
				watermarkView.setText(null == text || "".equals(text) ? "" : text);
		}
	}
	
	
	/**
	 * A SurfaceView that records its measured size, attaches a camera to its holder and chooses
	 * the camera picture size when the surface changes. The chosen size is later used by
	 * decodePhoto and the recorded view size by composePhoto.
	 */
	public class  CameraPreview extends SurfaceView implements SurfaceHolder.Callback
	{
		private Context context = null;
		private SurfaceHolder holder = null;
		
		private Camera camera = null;
		private Camera.Size previewSize = null;
		private List<Camera.Size> pictureSizes = null;
		
		private int targetWidth = 0;
		private int targetHeight = 0;
		
		private int viewWidth = 0;
		private int viewHeight = 0;
		
		public CameraPreview(Context context)
		{
			super(context);
			this.context = context;
			
			initHolder();
		}
		
		private void initHolder()
		{
			try
			{
				holder = getHolder();
				setHolderCallback(true);
			}
			catch (Exception e) {}
		}
		
		private void setHolderCallback(boolean bRegister)
		{
			if(null != holder)
			{
				holder.addCallback(bRegister ? this : null);
			}
		}
		
		
		/**
		 * Takes the size whose height is closest to the target among those within 0.1 of the
		 * target aspect ratio. For example, for 1920x1080 (ratio 1.78) it picks 1920x1080 over
		 * 1280x720 and skips 4000x3000 (ratio 1.33). On a tie the earlier size is kept.
		 */
		private Camera.Size chooseOptimalSize(List<Camera.Size> sizes, int width, int height)
		{
			if(sizes != null)
			{
				final double ASPECT_TOLERANCE = 0.1;
	            double targetRatio = (double) width / height;
	            
	            try
	            {
	            	Camera.Size optimalSize = null;
		            double minDiff = Double.MAX_VALUE;
		            for (Camera.Size size : sizes)
		            {
		                double ratio = (double) size.width / size.height;
		                if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
		                if (Math.abs(size.height - height) < minDiff)
		                {
		                	optimalSize = size;
		                    minDiff = Math.abs(size.height - height);
		                }
		            }
	
		            // No size is within the aspect tolerance, so the closest height is taken
		            // regardless of ratio. A zero target height makes the ratio infinite and
		            // always lands here.
		            if (optimalSize == null)
		            {
		            	optimalSize = null;
		                minDiff = Double.MAX_VALUE;
		                for (Camera.Size size : sizes)
		                {
		                    if (Math.abs(size.height - height) < minDiff)
		                    {
		                    	optimalSize = size;
		                        minDiff = Math.abs(size.height - height);
		                    }
		                }
		            }
		            return optimalSize;
            	}
            	catch(Exception ex){}
			}
			return null;
		}
		
		public  int  getViewHeight() {
			return viewHeight;			
		}
		
		public  int  getViewWidth() {
			return viewWidth;
		}
		
		/**
		 * The chosen picture size, null until surfaceChanged has picked one.
		 */
		public Camera.Size  getSize() {
			return previewSize;
		}
		
		/**
		 * Takes the size offered by the parent spec and records it in viewWidth and viewHeight for
		 * size selection and watermark scaling.
		 */
		@Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			try
			{
				super.onMeasure(widthMeasureSpec, heightMeasureSpec);
				
				int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
	            int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
	
	            setMeasuredDimension(width, height);
	            
	            viewWidth = width;
	            viewHeight = height;
			}
			catch(Exception ex){}
        }
		
		/**
		 * Records the camera's supported picture sizes and attaches it to the holder.
		 * requestLayout then asks for a new measure and layout pass.
		 */
		public void setCamera(Camera camera)
		{
			try
			{
				this.camera = camera;
				if(this.camera != null)
				{
					Camera.Parameters parameters = this.camera.getParameters();
					if(parameters != null)
					{
						pictureSizes = parameters.getSupportedPictureSizes();
					}
				}
				if(null != holder)
				{
					this.camera.setPreviewDisplay(holder);
				}
				requestLayout();
			}
			catch (Exception e) {}
		}
		
		public void setHeight(int value) {
			this.targetHeight = value;
		}
		
		public void setWidth(int value) {
			this.targetWidth = value;
		}
		
		/**
		 * Returns early when the holder has no surface. The picture size is first chosen for the
		 * measured view size, then replaced by the target size when both target values are
		 * positive.
		 */
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
		{
			try
			{
				if (null != holder && null == holder.getSurface())
	                return;
				
				if(null != camera)
				{
					Camera.Parameters params = camera.getParameters();
					
					if(null != pictureSizes)
						previewSize = chooseOptimalSize(pictureSizes, this.viewWidth, this.viewHeight);
					if(null != pictureSizes && targetWidth > 0 && targetHeight > 0)
						previewSize = chooseOptimalSize(pictureSizes, targetWidth, targetHeight);
					if(null != params && null != previewSize)
					{
						params.setPictureSize(previewSize.width, previewSize.height);
			        	camera.setParameters(params);
					}
					
					camera.setPreviewDisplay(holder);
				}	
			}
			catch(Exception ex){}
		}


		/**
		 * Reattaches the camera when a surface appears after setCamera has already run.
		 */
		@Override
		public void surfaceCreated(SurfaceHolder holder)
		{
			try
			{
				if(null != camera)
				{
					if(null != holder)
					{
				        camera.setPreviewDisplay(holder);
					}
				}
			}
			catch(Exception ex){}
		}


		/**
		 * Stops and releases the camera this preview holds and clears its own reference to it.
		 */
		@Override
		public void surfaceDestroyed(SurfaceHolder holder)
		{
			try
			{
				if(null != camera)
				{
					camera.stopPreview();
					camera.release();
					camera = null;
				}
			}
			catch(Exception ex){}
		}
	}
}
