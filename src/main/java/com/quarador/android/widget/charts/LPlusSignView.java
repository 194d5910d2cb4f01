/*
 * Draws two full-length lines through the view's centre, turned about that centre by
 * rotateDegrees. Every setter redraws. The paint is protected, so subclasses draw with the same
 * colour and stroke.
 */
package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.quarador.android.ScreenInfo;

/**
 * A plus sign across the whole view, turned by the given degrees (45 makes it a cross).
 */
public class LPlusSignView extends View {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float rotateDegrees = 0F;

	public LPlusSignView(Context context) {
		super(context);
		setStrokeWidth(1F);
	}

	public void setRotateDegrees(float degrees) {
		rotateDegrees = degrees;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	/**
	 * Width in dp.
	 */
	public void setStrokeWidth(float width) {
		// Scaled by the screen density, so 1 at density 2 gives a 2-pixel stroke.
		paint.setStrokeWidth(width * ScreenInfo.getInstance().getDensity());
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2F, y = getHeight() / 2F;
		// Saved and restored so the rotation doesn't carry over into later drawing on the canvas.
		canvas.save();
		canvas.rotate(rotateDegrees, x, y);
		canvas.drawLine(0, y, getWidth(), y, paint);
		canvas.drawLine(x, 0, x, getHeight(), paint);
		canvas.restore();
	}
}
