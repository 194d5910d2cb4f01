/*
 * A ProgressBar that holds a black TextPaint, initially 20 px, whose size callers can change;
 * drawing and progress updates behave exactly as the base ProgressBar's.
 */
package com.quarador.android.checkVersion;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DownloadDialog extends ProgressBar {
	Paint textPaint;

	public DownloadDialog(Context context) {
		super(context);
		initPaint();
	}

	public DownloadDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public DownloadDialog(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initPaint();
	}

	/**
	 * Every constructor calls this, so textPaint is never null after construction.
	 */
	private void initPaint() {
		textPaint = new TextPaint();
		textPaint.setColor(Color.BLACK);
		// Paint text sizes are in raw pixels, not scaled units.
		textPaint.setTextSize(20);
	}

	@Override protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override public synchronized void setProgress(int progress) {
		super.setProgress(progress);

	}

	/**
	 * Changes only the paint's size and does not trigger a redraw.
	 */
	public void setTextSize(float f) {
		textPaint.setTextSize(f);
	}
}
