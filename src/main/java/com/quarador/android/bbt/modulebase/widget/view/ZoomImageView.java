/*
 * Image view that supports pinch zoom, drag and double-tap zoom by keeping its own Matrix and
 * pushing it with setImageMatrix under the MATRIX scale type. On the first global layout that has
 * a drawable, the image is centred and fitted, and that fitted scale becomes the minimum, with
 * double and quadruple it as the mid and max scales. Each touch goes first to a GestureDetector
 * for taps, then to a ScaleGestureDetector for pinches, then to hand-written drag tracking on the
 * average pointer position. After every change, translateToBounds pulls edges back to the view or
 * centres a smaller image. A double tap runs AnimatedZoom, which zooms in 2% steps every 16 ms
 * toward the mid or min scale.
 */
package com.quarador.android.bbt.modulebase.widget.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

/**
 * 实现支持多点触控缩放，手势移动，双击缩放的ImageView
 */
@SuppressWarnings("unused")
public class ZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {
    private ScaleGestureDetector scaleDetector;
    /**
     * The only transform state; every zoom and drag changes it in place, and the view sees the
     * change only after setImageMatrix.
     */
    private Matrix imageMatrix;

    /**
     * All three stay 0 until the first layout with a drawable sets them in onGlobalLayout.
     */
    private float minScale;
    private float maxScale;
    private float midScale;
    private int touchSlop;

    /**
     * Pointer count seen on the previous touch event; 0 forces the next event to re-anchor the
     * drag focus.
     */
    private int
            lastPointerCount;
    private float lastFocusX;
    private float lastFocusY;
    private boolean dragging;
    /**
     * True while an AnimatedZoom is running; it blocks new double taps until the last step clears
     * it.
     */
    private boolean animating;

    /**
     * 控制ImageView初始化后，首次获取其onGlobalLayout调用时刻
     */
    private boolean initialized;
    /**
     * Handles only the tap callbacks; pinch and drag are handled separately in onTouch.
     */
    private GestureDetector gestureDetector;

    public ZoomImageView(Context context) {
        this(context, null);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZoomImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        imageMatrix = new Matrix();
        // Without MATRIX scale type, the ImageView ignores the matrix set through setImageMatrix.
        setScaleType(ImageView.ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, this);
        // The view listens to its own touches, so every event goes through onTouch before the
        // view's own touch handling.
        setOnTouchListener(this);

        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent event) {
                // A double tap during an animation is consumed but ignored, so two animations
                // never change the matrix at once.
                if (animating) return true;
                float x = event.getX();
                float y = event.getY();
                // Below the mid scale, zoom in to mid at the tap point; at or above it, including
                // any pinch zoom up to max, zoom back out to min.
                if (getScale() < midScale) {
                    postDelayed(new AnimatedZoom(midScale, x, y), 16);
                } else {
                    postDelayed(new AnimatedZoom(minScale, x, y), 16);
                }
                // Cleared only by the final step of AnimatedZoom.run.
                animating = true;
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                // The single tap is consumed even when no listener is set, and onTouch then skips
                // drag handling for that event.
                if (singleTapListener != null) singleTapListener.onSingleTapUp();
                return true;
            }
        });
    }

    /**
     * Computes one translation that keeps the image edges flush with the view on any axis where
     * the image is at least as large as the view, and centres the image on any axis where it is
     * smaller.
     */
    private void translateToBounds() {
        float deltaX = 0, deltaY = 0;
        RectF rectF = getMatrixRectF();

        int mWidth = getWidth();
        int mHeight = getHeight();

        //图片宽大于屏幕,需要边界检测
        if (rectF.width() >= mWidth) {
            if (rectF.left > 0) {
                deltaX = -rectF.left;
            }
            if (rectF.right < mWidth) {
                deltaX = mWidth - rectF.right;
            }
        }
        //图片高度大于屏幕,需要边界检测
        if (rectF.height() >= mHeight) {
            if (rectF.top > 0) {
                deltaY = -rectF.top;
            }
            if (rectF.bottom < mHeight) {
                deltaY = mHeight - rectF.bottom;
            }
        }

        if (rectF.width() < mWidth) {
            // Centring example: view width 600, image from 100 to 700 (width 600 is not smaller)
            // does not apply; with view width 1000 and image from 100 to 700, deltaX is 500 - 700
            // + 300 = 100, which moves the image to 200..800, centred.
            deltaX = mWidth / 2 - (rectF.right + deltaX);
            deltaX += rectF.width() / 2;
        }
        if (rectF.height() < mHeight) {
            deltaY = mHeight / 2 - (rectF.bottom + deltaY);
            deltaY += rectF.height() / 2;
        }

        // Only changes the matrix; every caller must follow with setImageMatrix.
        imageMatrix.postTranslate(deltaX, deltaY);
    }

    /**
     * Compares straight-line distance: dx 3 and dy 4 give 5, which starts a drag only if touchSlop
     * is below 5.
     */
    private boolean isBeyondSlop(float dx, float dy) {
        return Math.sqrt(dx * dx + dy * dy) > touchSlop;
    }


    /**
     * Maps the drawable's intrinsic bounds through the current matrix; without a drawable it
     * returns an empty rectangle at the origin.
     */
    private RectF getMatrixRectF() {
        //获取变换后的坐标
        Matrix matrix = imageMatrix;
        RectF rectF = new RectF();
        Drawable d = getDrawable();
        if (null != d) {
            rectF.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(rectF);
        }
        return rectF;
    }

    /**
     * Reads only the X scale; every scale applied here uses the same factor on both axes, so X and
     * Y stay equal.
     */
    public float getScale() {
        float[] values = new float[9];
        imageMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with the removal in onDetachedFromWindow, so the listener is registered only
        // while the view is attached.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    //removeOnGlobalLayoutListener需要API16
    @SuppressLint("NewApi")
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        // Runs once; if there is no drawable yet, initialized stays false and the fit is tried
        // again on the next layout pass.
        if (!initialized) {
            int mWidth = getWidth();
            int mHeight = getHeight();

            //获取图片
            Drawable d = getDrawable();
            if (null == d)
                return;

            //获取图片的宽高
            int iWidth = d.getIntrinsicWidth();
            int iHeight = d.getIntrinsicHeight();

            // Example in a 1080x1920 view: an 800x3000 image overflows only in height, so the
            // scale is 1920/3000 = 0.64. A 540x960 image is smaller on both sides, so the scale is
            // min(2, 2) = 2 and it is enlarged. If one side exactly matches, the scale stays 1.
            float scale = 1.0f;
            //只有一边超出控件时,按超出的一边缩放
            if (iHeight > mHeight && iWidth < mWidth) {
                scale = mHeight * 1.0f / iHeight;
            } else if (iWidth > mWidth && iHeight < mHeight) {
                scale = mWidth * 1.0f / iWidth;
            }

            // When both sides overflow or both are smaller, the smaller ratio fits the whole
            // image, which replaces any value chosen above.
            if (iWidth > mWidth && iHeight > mHeight || iWidth < mWidth && iHeight < mHeight) {
                scale = Math.min(mWidth * 1.0f / iWidth, mHeight * 1.0f / iHeight);
            }

            //min,mid,max为缩放比例
            minScale = scale;
            midScale =  minScale * 2;
            maxScale = 4 * minScale;

            // First centre the image at its natural size, then scale around the view's centre, so
            // it stays centred after scaling.
            int dx = getWidth() / 2 - iWidth / 2;
            int dy = getHeight() / 2 - iHeight / 2;

            imageMatrix.postTranslate(dx, dy);
            this.imageMatrix.postScale(minScale, minScale, mWidth / 2, mHeight / 2);
            setImageMatrix(imageMatrix);

            // Set only after a successful fit, so later layouts cannot reset the user's zoom.
            initialized = true;
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {

        // Returning true on every call makes each detector factor relative to the previous call,
        // which is why it multiplies the current scale.
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();

        // With no drawable, the gesture is consumed and nothing changes.
        if (getDrawable() == null) {
            return true;
        }

        /**
         * 缩放的范围控制
         */
        if ((scale < maxScale && scaleFactor > 1.0f)
                || (scale > minScale && scaleFactor < 1.0f)) {
            /**
             * 最小值判断
             */
            if (scaleFactor * scale < minScale) {
                // Clamp example: scale 3.8, max 4 and factor 1.1 would give 4.18, so the factor
                // becomes 4 / 3.8, about 1.053, which lands exactly on 4.
                scaleFactor = minScale / scale;
            }

            /**
             * 最大值判断
             */
            if (scaleFactor * scale > maxScale) {
                scaleFactor = maxScale / scale;
            }

            //设置缩放比例
            imageMatrix.postScale(scaleFactor, scaleFactor,
                    detector.getFocusX(), detector.getFocusY());

            //再次修正
            translateToBounds();
            // Bounds are corrected after every step, because scaling around the fingers can pull
            // an edge inside the view.
            setImageMatrix(imageMatrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    /**
     * Always returns true, so this view keeps the whole gesture.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        /**
         * 双击处理
         */
        if (gestureDetector.onTouchEvent(event)) {
            // Resetting the count makes the next event re-anchor the focus, so a tap does not turn
            // into a jump on the following move.
            lastPointerCount = 0;
            return true;
        }

        /**
         * 将事件交给ScaleGestureDetector处理缩放
         */
        scaleDetector.onTouchEvent(event);

        /**
         * 获取多指中心点
         */
        int pointerCount = event.getPointerCount();
        // The focus is the average of all pointers, so a pinch and a one-finger drag share one
        // reference point; on a pointer-up event the lifting finger is still counted.
        float focusX = 0, focusY = 0;
        for (int i = 0; i < pointerCount; i++) {
            focusX += event.getX(i);
            focusY += event.getY(i);
        }
        focusX /= pointerCount;
        focusY /= pointerCount;

        /**
         * 当移动或者缩放的时候，pointerCount会改变，此时需要重新记录数据，并且dragging要置为false
         */
        if (lastPointerCount != pointerCount) {
            // A change in finger count moves the average point, so the focus is re-recorded and
            // dragging restarts from scratch to avoid a jump.
            dragging = false;
            lastFocusX = focusX;
            lastFocusY = focusY;
        }

        lastPointerCount = pointerCount;

        // getAction is not masked, so pointer-down and pointer-up events match no case and only
        // update the bookkeeping above.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                float dx = focusX - lastFocusX;
                float dy = focusY - lastFocusY;

                // Once the move passes the slop, dragging stays true until the finger count
                // changes.
                if (!dragging) dragging = isBeyondSlop(dx, dy);
                if (dragging) {
                    // An axis where the image is smaller than the view is not moved, and
                    // translateToBounds keeps it centred.
                    RectF rectF = getMatrixRectF();
                    if (getDrawable() != null) {
                        //图片尺寸小于控件时,该方向不移动
                        imageMatrix.postTranslate(rectF.width() < getWidth() ? 0 : dx, rectF.height() < getHeight() ? 0 : dy);
                        translateToBounds();
                        setImageMatrix(imageMatrix);
                    }
                }
                // The anchor moves on every move event, so each dx and dy is the step since the
                // previous event, not the total.
                lastFocusX = focusX;
                lastFocusY = focusY;
                break;
            // Ending the gesture resets the count so the next touch re-anchors its focus.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                lastPointerCount = 0;
                break;
        }

        return true;
    }

    /**
     * Double-tap animation that multiplies the scale by a fixed step around the tap point every 16
     * ms until it reaches or passes the target, then snaps exactly onto it.
     */
    private class AnimatedZoom implements Runnable {

        /**
         * Going from 1.0 to 2.0 takes 36 steps of 1.02 (1.02^35 is about 1.9999), about 0.58 s at
         * 16 ms per frame.
         */
        private final float zoomInStep = 1.02f;
        private final float zoomOutStep = 0.98f;
        private float scaleStep;
        private float targetScale;
        private float focusX, focusY;

        /**
         * The step direction is chosen once, from the scale at the time the animation is created.
         */
        public AnimatedZoom(float targetScale, float focusX, float focusY) {
            this.targetScale = targetScale;
            this.focusX = focusX;
            this.focusY = focusY;
            if (getScale() < targetScale)
                scaleStep = zoomInStep;
            if (getScale() > targetScale)
                scaleStep = zoomOutStep;
        }

        @Override
        public void run() {
            // Each frame is bounds-corrected, so the image does not drift off-screen during the
            // zoom.
            imageMatrix.postScale(scaleStep, scaleStep, focusX, focusY);
            translateToBounds();
            setImageMatrix(imageMatrix);

            final float currentScale = getScale();

            // Keeps posting itself while the scale has not yet reached the target in the step's
            // direction.
            if (((scaleStep > 1f) && (currentScale < targetScale)) ||
                    ((scaleStep < 1f) && (currentScale > targetScale))) {
                postDelayed(this, 16);

            } else {
                // The last step usually overshoots, for example to about 2.04, so scaling by
                // target / current (2 / 2.04) brings it to the exact target.
                final float deltaScale = targetScale / currentScale;
                imageMatrix.postScale(deltaScale, deltaScale, focusX, focusY);
                translateToBounds();
                setImageMatrix(imageMatrix);
                // Allows the next double tap.
                animating = false;
            }
        }


    }

    /**
     * Optional; when it is null, single taps are still consumed but do nothing.
     */
    private OnSingleTapUpListener singleTapListener;

    public interface OnSingleTapUpListener {
        void onSingleTapUp();
    }

    /**
     * Replaces any previous listener; passing null turns off single-tap notifications.
     */
    public void setOnSingleTagUp(OnSingleTapUpListener listener) {
        this.singleTapListener = listener;
    }

}
