package com.quarador.android.widget;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** At density 2, so that the 1 dp strokes and the dp radii are 2 px per dp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class DrawnSizesTest {
	@Test
	public void roundViewDrawsTheLargestCircleInsideItsStroke() {
		LRoundView round = new LRoundView(RuntimeEnvironment.getApplication());
		ShadowCanvas canvas = draw(round, 100, 80);
		assertEquals(50F, canvas.getDrawnCircle(0).centerX, 0F);
		assertEquals(40F, canvas.getDrawnCircle(0).centerY, 0F);
		assertEquals(39F, canvas.getDrawnCircle(0).radius, 0F);
		round.setColor(Color.RED); // once shown, a new colour draws it again
		assertTrue(round.isDirty());
	}

	@Test
	public void borderLayoutEdgesItsBoundsOrRoundsThem() {
		LBorderLinearLayout layout = new LBorderLinearLayout(RuntimeEnvironment.getApplication());
		layout.setBackgroundColor(Color.YELLOW);
		layout.setBorderVisibility(true, false, false, true);
		ShadowCanvas canvas = draw(layout, 100, 50);
		assertEquals(2, canvas.getLinePaintHistoryCount());
		assertEquals(1F, canvas.getDrawnLine(0).startX, 0F); // left, half the 2 px stroke in
		assertEquals(50F, canvas.getDrawnLine(0).stopY, 0F);
		assertEquals(49F, canvas.getDrawnLine(1).startY, 0F); // bottom
		assertEquals(100F, canvas.getDrawnLine(1).stopX, 0F);

		layout.setFilletRadius(4F);
		canvas = draw(layout, 100, 50);
		RectF bounds = new RectF();
		canvas.getDrawnPath(0).computeBounds(bounds, true);
		assertEquals(new RectF(1, 1, 99, 49), bounds);
		assertEquals(2, canvas.getPathPaintHistoryCount()); // fill, then border
	}

	/** Draws the view through a parent, as a window does, and returns what reached the canvas. */
	public static ShadowCanvas draw(View view, int width, int height) {
		FrameLayout parent = new FrameLayout(view.getContext());
		if (view.getParent() == null) {
			parent.addView(view, width, height);
		} else {
			parent = (FrameLayout) view.getParent();
		}
		layout(parent, width, height);
		Canvas canvas = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
		parent.draw(canvas);
		return shadowOf(canvas);
	}

	/** Measures the view at exactly that size and lays it out at the origin. */
	public static void layout(View view, int width, int height) {
		view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, width, height);
	}
}
