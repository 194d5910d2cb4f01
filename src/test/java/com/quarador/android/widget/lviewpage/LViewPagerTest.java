/*
 * Tests under Robolectric that an LViewPager with two tabs and two TextView pages turns pages on a
 * tab click and on a swipe, reports each new page to its listener and slides the underline, and
 * that a BetterViewPager keeps its layout reset after being attached. The first test relies on
 * DrawnSizesTest.draw, since the tab row and underline exist only after the attached pager is
 * drawn. lineX reads where the underline's latest slide ends.
 */
package com.quarador.android.widget.lviewpage;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import com.quarador.android.bbt.modulebase.widget.batterviewpager.BetterViewPager;
import com.quarador.android.widget.DrawnSizesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LViewPagerTest {
	@Test
	public void tabsAndSwipesTurnThePages() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LViewPager pager = new LViewPager(activity);
		ViewPagerItem[] pages = new ViewPagerItem[2];
		for (int i = 0; i < 2; i++) {
			SwitchButtonConfig tab = new SwitchButtonConfig();
			tab.setText(i == 0 ? "课程" : "资料");
			pager.getSwitchBtnList().add(tab);
			final TextView page = new TextView(activity);
			pages[i] = new ViewPagerItem() {
				@Override
				public View getView() {
					return page;
				}
			};
		}
		pager.setPageItems(pages);
		final List<Integer> selected = new ArrayList<>();
		pager.setCurrentViewPagerSelectedListener(new PageChangeCallback() {
			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int position, float offset, int offsetPixels) {}
			public void onPageSelected(int position) {
				selected.add(position);
			}
		});
		activity.setContentView(pager);
		shadowOf(Looper.getMainLooper()).idle();
		DrawnSizesTest.draw(pager, pager.getWidth(), pager.getHeight()); // the tabs are made on the first draw
		// Runs work the first draw posted, before the children are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		// These indices expect the pager's first child to hold the tab row, then a container whose
		// first child is the underline.
		ViewGroup content = (ViewGroup) pager.getChildAt(0);
		ViewGroup tabs = (ViewGroup) content.getChildAt(0);
		View line = ((ViewGroup) content.getChildAt(1)).getChildAt(0);

		int w = pager.getWidth();
		tabs.getChildAt(1).performClick();
		assertEquals(1, pager.getViewPager().getCurrentItem());
		// Two tabs are w / 2 wide each, so the line under tab 1 starts at 1 * w / 2.
		assertEquals(w / 2, lineX(line), 0F); // under the second of two tabs

		// Integer division, e.g. w = 480 gives 48, 240, 432, 432: the drag moves right by 384 px,
		// and the repeated x lifts without moving further.
		float[] xs = {w / 10, w / 2, w * 9 / 10, w * 9 / 10}; // a swipe to the right, back to the first page
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < 4; i++) {
			MotionEvent event = MotionEvent.obtain(0, i * 100, actions[i], xs[i], pager.getHeight() / 2, 0);
			pager.dispatchTouchEvent(event);
			event.recycle();
		}
		assertEquals(0, pager.getViewPager().getCurrentItem());
		// Only changes are recorded: 1 from the click, 0 from the swipe, with nothing for the
		// starting page.
		assertEquals(Arrays.asList(1, 0), selected);
		assertEquals(Color.BLUE, ((TextView) ((ViewGroup) tabs.getChildAt(0)).getChildAt(0)).getCurrentTextColor());
		assertEquals(0F, lineX(line), 0F);
	}

	@Test
	public void layoutResetOutlastsTheAttach() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BetterViewPager pager = new BetterViewPager(activity);
		pager.enableLayoutReset();
		activity.setContentView(pager); // attached, not laid out yet
		// The field is private, so it is read by reflection; a plain ViewPager sets it true when
		// attached.
		assertEquals(false, ReflectionHelpers.getField(pager, "mFirstLayout"));
	}

	/** Where the underline's last slide leaves it. */
	private static float lineX(View line) {
		Animation slide = line.getAnimation();
		Transformation end = new Transformation();
		slide.initialize(0, 0, 0, 0);
		// Time 0 starts the slide, so at 1000 ms any slide of at most that length has finished.
		slide.getTransformation(0, end);
		slide.getTransformation(1000, end);
		float[] values = new float[9];
		end.getMatrix().getValues(values);
		// Index 2 of the matrix values is the x translation.
		return values[2];
	}
}
