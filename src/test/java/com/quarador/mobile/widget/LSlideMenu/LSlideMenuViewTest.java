package com.quarador.mobile.widget.LSlideMenu;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LSlideMenuViewTest {
	@Test
	public void tapBackAndDragOpenAndCloseTheMenus() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // each slide's steps, then idle() shows them
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LSlideMenuView slide = new LSlideMenuView(activity);
		FrameLayout content = new FrameLayout(activity);
		Button menuBtn = new Button(activity);
		content.addView(menuBtn, 60, 40);
		slide.setContentView(content);
		TextView left = new TextView(activity);
		slide.setLeftMenu(left, 200);
		TextView right = new TextView(activity);
		slide.setRightMenu(right, 150);
		slide.setLeftBtn(menuBtn);
		activity.setContentView(slide);
		int w = slide.getResources().getDisplayMetrics().widthPixels;
		assertEquals(-200, x(left));

		touch(menuBtn, MotionEvent.ACTION_DOWN, 10);
		touch(menuBtn, MotionEvent.ACTION_UP, 10);
		assertEquals(0, x(left));
		assertEquals(200, x(content));

		assertEquals(true, slide.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(-200, x(left));
		assertEquals(w, x(right));

		// Dragged 100 px to the left, past half the right menu's 150, so it opens all the way.
		touch(slide, MotionEvent.ACTION_DOWN, w - 20);
		touch(slide, MotionEvent.ACTION_MOVE, w - 60);
		touch(slide, MotionEvent.ACTION_MOVE, w - 120);
		touch(slide, MotionEvent.ACTION_UP, w - 120);
		assertEquals(w - 150, x(right));
		assertEquals(-150, x(content));
	}

	private static void touch(View view, int action, float x) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, 20, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int x(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] location = new int[2];
		view.getLocationInWindow(location);
		return location[0];
	}
}
