package com.quarador.mobile.widget.charts;

import android.app.Application;
import android.graphics.RectF;

import com.quarador.android.widget.DrawnSizesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class LProgressViewTest {
	@Test
	public void drawsTheTrackAndTheBarUpToTheProgress() {
		LProgressView progress = new LProgressView(RuntimeEnvironment.getApplication());
		progress.setFilletRadius(3F);
		progress.setProgress(30);
		ShadowCanvas canvas = DrawnSizesTest.draw(progress, 200, 20);
		assertEquals(2, canvas.getPathPaintHistoryCount());
		assertEquals(new RectF(1, 1, 199, 19), bounds(canvas, 0));
		assertEquals(new RectF(1, 1, 60, 19), bounds(canvas, 1));
	}

	private static RectF bounds(ShadowCanvas canvas, int i) {
		RectF bounds = new RectF();
		canvas.getDrawnPath(i).computeBounds(bounds, true);
		return bounds;
	}
}
