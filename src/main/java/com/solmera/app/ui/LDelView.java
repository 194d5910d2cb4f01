/*
 * Draws a circle with an X inside it in a single stroke color. The shape is sized from the view
 * width and its padding, and setPaintColor and setStrokeWidth trigger a redraw.
 */
package com.solmera.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class LDelView extends View {

	private int paintColor = Color.parseColor("#AA000000");
	private float strokeWidth = 3f;

	public LDelView(Context context) {
		this(context, null);
	}

	public LDelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Paint paint = new Paint();
		paint.setColor(paintColor);
		// A zero or negative width is replaced by 3 and kept in the field.
		if(strokeWidth <= 0){
			strokeWidth = 3;
		}
		paint.setStrokeWidth(strokeWidth);// 线宽
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);

		int paddingLeft = getPaddingLeft();
		int paddingRight = getPaddingRight();
		int paddingTop = getPaddingTop();
		int paddingBottom = getPaddingBottom();
		int centerX = getWidth() / 2;
		int percentThree = ( getWidth() ) / 5;
		// Example: width 100 with no padding gives centerX 50 and radius 45, so the circle's box
		// spans 4 to 96. The vertical centre also uses centerX, so the view is expected to be
		// square.
		int radius = (getWidth() - paddingLeft - paddingRight) / 2 - 5;
		// 画圆
		canvas.drawArc(new RectF(centerX - radius - 1, centerX - radius - 1, centerX + radius + 1, centerX + radius + 1), 0, 360, false, paint);
		// 画X
		float m = (float) (Math.sqrt(2) / 2.0 * (radius - 8));
		float x1 = centerX - m, y1 = centerX - m, x2 = centerX + m, y2 = centerX + m;
		canvas.drawLine(x1, y1, x2, y2, paint);
		canvas.drawLine(x1, y2, x2, y1, paint);
	}

	public void setPaintColor(int color) {
		this.paintColor = color;
		invalidate();
	}

	public void setStrokeWidth(float width) {
		this.strokeWidth = width;
		invalidate();
	}

}
