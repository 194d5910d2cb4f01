/*
 * Drives an FLListView with simulated drags in a 480x800 layout and records which listener method
 * fires and the page number it sees. There are two pages and the list starts on page 2. The
 * listener resets the header or footer state and height itself, so each refresh ends at once.
 */
package com.quarador.android;

import android.app.Activity;
import android.app.Application;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static com.quarador.android.widget.DrawnSizesTest.layout;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FLListViewTest {
	private final List<String> calls = new ArrayList<>();

	@Test
	public void pullsTurnThePageWithinItsBounds() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FLListView list = new FLListView(activity);
		list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[] {"a", "b"}));
		list.setPageCount(2);
		// Starting on the last page lets the first upward pull test the upper bound.
		list.setPageNum(2);
		list.setOnRersh(new OnRefreshListener() {
			@Override
			public void onRefresh(FLListView view, FLListViewHeaderView header) {
				calls.add("back to " + view.getPageNum());
				// Returns the header to state 0 and zero height, so the next pull starts from the
				// same point.
				header.setSTATE((byte) 0);
				header.setHeaderViewHeight(0);
			}

			@Override
			public void onLoadMore(FLListView view, FLListViewFooterView footer) {
				calls.add("on to " + view.getPageNum());
				footer.setSTATE((byte) 0);
				footer.setFooterViewHeight(0);
			}
		});
		activity.setContentView(list);
		layout(list, 480, 800);

		pull(list, 400, 100); // up on the last page: nothing
		pull(list, 100, 400); // down: page 1
		pull(list, 100, 400); // down on the first page: nothing
		pull(list, 400, 100); // up: page 2
		// Only two calls: the pulls past the first and last page fire nothing. The page number has
		// already changed when each callback runs.
		assertEquals("[back to 1, on to 2]", calls.toString());
		assertEquals(2, list.getPageNum());
	}

	/** A finger from y0 to y1 in two moves, with a layout pass between them as on a screen. */
	private static void pull(FLListView list, float y0, float y1) {
		touch(list, MotionEvent.ACTION_DOWN, y0);
		touch(list, MotionEvent.ACTION_MOVE, y1);
		layout(list, 480, 800);
		// One pixel further in the pull's direction: a pull from 100 to 400 ends its moves at 401.
		touch(list, MotionEvent.ACTION_MOVE, y1 + Math.signum(y1 - y0));
		layout(list, 480, 800);
		touch(list, MotionEvent.ACTION_UP, y1);
		layout(list, 480, 800);
	}

	private static void touch(View view, int action, float y) {
		// Down time and event time are 0, x is 10 and meta state 0; only the action and y change
		// between events.
		MotionEvent event = MotionEvent.obtain(0, 0, action, 10, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}
}
