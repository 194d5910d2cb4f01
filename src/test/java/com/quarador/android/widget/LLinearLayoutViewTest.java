package com.quarador.android.widget;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LLinearLayoutViewTest {
	/** A white rounded card holding a grey button row, as MessageDialog and InputDialog build them. */
	@Test
	public void showsTheColourOfEachState() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LLinearLayoutView card = new LLinearLayoutView(activity);
		card.setStateBackground(Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, Color.WHITE, 10F, 0, Color.WHITE);
		LLinearLayoutView row = new LLinearLayoutView(activity);
		float[] radii = {0, 0, 0, 0, 10, 10, 10, 10};
		row.setStateBackgroundRadii(Color.GRAY, Color.BLUE, -10, Color.RED, -10, radii, 0, Color.GRAY);
		card.addView(row);
		activity.setContentView(card);

		assertEquals(Color.WHITE, colour(card));
		assertEquals(Color.GRAY, colour(row));
		assertArrayEquals(radii, ((GradientDrawable) row.getBackground().getCurrent()).getCornerRadii(), 0F);
		row.setPressed(true);
		assertEquals(Color.BLUE, colour(row));
		row.setPressed(false);
		row.setEnabled(false);
		assertEquals(Color.RED, colour(row));
		card.setStateBackground(Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, Color.BLACK, 10F, 0, Color.BLACK);
		assertEquals(Color.BLACK, colour(card)); // new colours show at once
	}

	private static int colour(View view) {
		return ((GradientDrawable) view.getBackground().getCurrent()).getColor().getDefaultColor();
	}
}
