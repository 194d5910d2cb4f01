package com.quarador.android.widget;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.quarador.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LLableViewTest {
	@Test
	public void deleteIconAtTheEndClearsTheText() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LLableView label = new LLableView(activity);
		label.setTitleText("姓名");
		label.setText("张三");
		label.setEndImage(R.drawable.quarador_delete);
		label.setEndImageVisibility(View.VISIBLE);
		final List<View> clicks = new ArrayList<>();
		label.setOnLLableViewButtonClickListener(new LLableView.OnButtonClickListener() {
			@Override
			public void onClick(View v) {
				clicks.add(v);
			}
		});
		activity.setContentView(label, new ViewGroup.LayoutParams(300, 60));
		DrawnSizesTest.layout(label, 300, 60);

		tap(label, 100); // on the text: stays
		assertEquals("张三", label.getText().toString());
		tap(label, 290); // on the icon
		assertEquals("", label.getText().toString());
		assertEquals(1, clicks.size());
	}

	private static void tap(View view, float x) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			MotionEvent event = MotionEvent.obtain(0, 0, action, x, 30, 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}
}
