package com.quarador.android.widget;

import android.app.Application;
import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RadioGroupTest {
	@Test
	public void stacksVerticallyAndWrapsHorizontally() {
		RadioGroup group = new RadioGroup(RuntimeEnvironment.getApplication());
		View second = null;
		for (int i = 0; i < 2; i++) {
			second = new View(group.getContext());
			second.setMinimumWidth(50);
			second.setMinimumHeight(20);
			group.addView(second, new LinearLayout.LayoutParams(50, 20));
		}
		// A RadioGroup starts vertical, as the platform's does.
		layout(group);
		assertEquals(40, group.getHeight());
		assertEquals(0, second.getLeft());
		assertEquals(20, second.getTop());

		// Horizontal: 50 + 50 fill the 100 px line exactly, so both stay on one measured row.
		group.setOrientation(LinearLayout.HORIZONTAL);
		layout(group);
		assertEquals(20, group.getHeight());
		assertEquals(50, second.getLeft());
		assertEquals(0, second.getTop());
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 100, view.getMeasuredHeight());
	}
}
