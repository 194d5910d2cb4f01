/*
 * Draws a check mark scaled to the view, using the plus sign's paint with round caps; the rotation
 * setting is not applied.
 */
package com.quarador.android.widget.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * A check mark across the view, drawn with the plus sign's paint: a short stroke down to the
 * lower third, a long one up to the top right.
 */
public class LCheckmarkView extends LPlusSignView {
	public LCheckmarkView(Context context) {
		super(context);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		// In a 100 by 60 view the mark runs from (10,30) to (40,48), then up to (90,12).
		canvas.drawLine(0.1F * w, 0.5F * h, 0.4F * w, 0.8F * h, paint);
		canvas.drawLine(0.4F * w, 0.8F * h, 0.9F * w, 0.2F * h, paint);
	}
}
