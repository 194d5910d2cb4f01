/*
 * Draws a translucent shade over the whole view with a fully transparent circular hole in it. The
 * constructor reads the colour and circle geometry from XML attributes, and a zero value means
 * "derive it later". Each size change fills in those unset values from the new width and height
 * and allocates an offscreen bitmap of that size. onDraw repaints the shade and the hole into that
 * bitmap and copies it onto the view's canvas. FrameLayout runs onDraw before it draws its
 * children, so the shade sits beneath any child views.
 */
package com.quarador.android.camera.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.quarador.android.camera.R;

/**
 * 预览阴影 视图
 */
public final class PreviewShadeView extends FrameLayout {
    private final Context context;
    private Paint clearPaint;
    /**
     * shadeCanvas draws into shadeBitmap; both stay null until onSizeChanged reports a positive
     * width and height.
     */
    private Canvas shadeCanvas;
    private Bitmap shadeBitmap;

    /**
     * The geometry fields are in pixels; a value of zero or less is replaced from the view size on
     * each size change, and a positive value is kept.
     */
    private int shadeColor;
    private float radius;
    private float centerX;
    private float centerY;
    private float offsetY;

    public PreviewShadeView(@NonNull Context context) {
        this(context, null);
    }

    public PreviewShadeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Any attribute left unset comes back as 0 (white for the colour), and 0 is what marks a
        // value to be computed from the size.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PreviewShadeView);
        this.shadeColor = typedArray.getColor(R.styleable.PreviewShadeView_shade_background, Color.WHITE);
        this.radius = typedArray.getDimension(R.styleable.PreviewShadeView_shade_radius, 0);
        this.centerX = typedArray.getDimension(R.styleable.PreviewShadeView_shade_x, 0);
        this.centerY = typedArray.getDimension(R.styleable.PreviewShadeView_shade_y, 0);
        this.offsetY = typedArray.getDimension(R.styleable.PreviewShadeView_shade_offsetY, 0);
        // The TypedArray is shared and must be recycled once read; the values are copied into
        // fields first.
        typedArray.recycle();

        // 这句话才让PreviewShadeView调用onDraw
        setWillNotDraw(false);
    }

    /**
     * Creates the paint lazily on first draw and reuses it for every later frame.
     */
    private Paint getClearPaint() {
        if (clearPaint == null) {
            clearPaint = new Paint();
            clearPaint.setColor(Color.WHITE);

            // CLEAR mode sets the covered pixels to fully transparent whatever the paint colour,
            // which is what cuts the hole out of the shade.
            clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            clearPaint.setFlags(Paint.ANTI_ALIAS_FLAG);   //防止锯齿
        }
        return clearPaint;
    }

    /**
     * 确定View的大小
     *
     * @param width  视图宽度
     * @param height 视图高度
     */
    private void computeLayout(final int width, final int height) {
        // 半径 (getDimension already gives pixels)
        this.radius = radius > 0 ? radius : width / 3;
        // 中心点坐标x
        this.centerX = centerX > 0 ? centerX : width / 2;
        // y偏移量
        this.offsetY = offsetY > 0 ? offsetY : radius / 2;
        // 中心点坐标y
        this.centerY = centerY > 0 ? centerY : height / 2 - offsetY;
        // 颜色: only a fully transparent colour falls back
        this.shadeColor = shadeColor != 0 ? shadeColor : Color.parseColor("#55FFFFFF");
        //创建新的图像层
        createBuffer(width, height);
    }

    /**
     * 创建新的图像层
     *
     * @param width  图像宽度
     * @param height 图像高度
     */
    private void createBuffer(final int width, final int height) {
        // Bitmap.createBitmap rejects a zero or negative size, so the buffer is left unset and
        // onDraw skips drawing until a real size arrives.
        if (width <= 0 || height <= 0) {
            return;
        }
        // ARGB_8888 keeps an alpha channel, which the translucent shade and the cleared circle
        // both need.
        shadeBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        shadeCanvas = new Canvas(shadeBitmap);
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        // Before the first positive size change there is no buffer, so only the base FrameLayout
        // drawing happens.
        if (shadeBitmap == null) {
            return;
        }
        // The bitmap is reused between frames; without erasing, a translucent shade drawn over the
        // previous frame would build up and grow more opaque each time.
        shadeBitmap.eraseColor(Color.TRANSPARENT);
        shadeCanvas.drawColor(shadeColor);
        //绘制圆形
        shadeCanvas.drawCircle(centerX, centerY, radius, getClearPaint());

        // Drawn at the origin and unscaled, because the bitmap was created at exactly the view's
        // size.
        canvas.drawBitmap(shadeBitmap, 0, 0, null);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // computeLayout derives unset values in order, each using the ones before it: at 900x1200
        // with no attributes, radius = 900/3 = 300, centerX = 450, offsetY = 300/2 = 150 and
        // centerY = 1200/2 - 150 = 450. These become positive, so later resizes keep them.
        computeLayout(w, h);
    }
}
