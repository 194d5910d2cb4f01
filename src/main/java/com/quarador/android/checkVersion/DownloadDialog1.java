/*
 * A ProgressBar that keeps its own percentage from 0 to 100 and paints a translucent blue rounded
 * bar over the base drawing. The bar's width is that share of the view's width. updateProgress can
 * be called from a worker thread because it only schedules a redraw.
 */
package com.quarador.android.checkVersion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DownloadDialog1 extends ProgressBar {
	/**
	 * This percentage is separate from ProgressBar's own progress value; only updateProgress
	 * changes it.
	 */
	private int progress;
	private Paint paint = new Paint();
	private final RectF bounds = new RectF();

	public DownloadDialog1(Context context) {
		this(context, null);
	}

	public DownloadDialog1(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DownloadDialog1(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Uses float division, so for example cur 512 and total 2048 give 0.25 * 100 = 25. With total
	 * 0, a positive cur gives Infinity, which casts to Integer.MAX_VALUE and is clamped to 100;
	 * cur 0 gives NaN, which casts to 0.
	 */
	public synchronized void updateProgress(int cur, int total) {
		progress = (int) ((float) cur / (float) total * 100.0F);
		if (progress < 0) {
			progress = 0;
		}

		if (progress > 100) {
			progress = 100;
		}

		// postInvalidate queues the redraw on the UI thread, so this method does not have to run
		// there.
		this.postInvalidate();
	}

	@Override protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The shared paint is reset on every draw so that no earlier style or effect carries over.
		this.paint.setPathEffect(null);
		this.paint.setStyle(Paint.Style.FILL);
		this.paint.setAntiAlias(true);
		// For example, progress 25 on a view 400 px wide gives a bar 100 px wide.
		float v = (float) progress / 100.0F;
		this.paint.setColor(Color.BLUE);
		// setColor also replaces the alpha with the colour's opaque alpha, so the alpha must be
		// set after it.
		this.paint.setAlpha(191);
		this.bounds.set(0.0F, 0.0F, (float) this.getWidth() * v, (float) this.getHeight());
		// Corners are rounded with a 6 px radius in both directions.
		canvas.drawRoundRect(this.bounds, 6.0F, 6.0F, this.paint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
