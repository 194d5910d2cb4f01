/*
 * Draws a quarter-circle arc inside the view and moves it 6 degrees per frame, because onDraw asks
 * for the next frame itself. stop() clears the flag, so the next draw paints nothing and schedules
 * no further frames.
 */
package com.quarador.android.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Scanning indicator: an arc turning around the view's centre until stop() is called.
 */
public final class WheelView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean running = true;
    private float angle;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6f);
        paint.setColor(Color.parseColor("#FF9600"));
    }

    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        // Insetting by the stroke width keeps the 6px stroke, which is centred on the oval's edge,
        // inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        canvas.drawArc(bounds, angle, 90f, false, paint);
        // The modulo keeps the start angle between 0 and 354; for example, 354 + 6 wraps to 0.
        angle = (angle + 6f) % 360f;
        postInvalidateOnAnimation();
    }
}
