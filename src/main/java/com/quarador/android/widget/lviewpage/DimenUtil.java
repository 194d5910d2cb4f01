/*
 * Converts a dp count to whole pixels with the given resources' display metrics, dropping any
 * fraction.
 */
package com.quarador.android.widget.lviewpage;

import android.content.res.Resources;
import android.util.TypedValue;

public class DimenUtil {

	public static int dipToPx(Resources resource, int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, resource.getDisplayMetrics());
	}
}
