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

	@Test
	public void eachRowIsAsTallAsItsTallestChild() {
		RadioGroup group = new RadioGroup(RuntimeEnvironment.getApplication());
		group.setOrientation(LinearLayout.HORIZONTAL);
		View wide = child(group, 150, 20);
		child(group, 50, 20);
		View tall = child(group, 50, 30);
		layout(group);
		// the wide child fills the first row alone; the second row is as tall as its tallest
		assertEquals(0, wide.getTop());
		assertEquals(20, tall.getTop());
		assertEquals(30, tall.getHeight());
		assertEquals(50, group.getHeight());
	}

	private static View child(RadioGroup group, int width, int height) {
		View child = new View(group.getContext());
		child.setMinimumWidth(width);
		child.setMinimumHeight(height);
		group.addView(child, new LinearLayout.LayoutParams(width, height));
		return child;
	}

	private static void layout(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, 100, view.getMeasuredHeight());
	}
}
