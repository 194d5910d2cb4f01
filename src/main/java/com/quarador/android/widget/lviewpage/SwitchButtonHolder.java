/*
 * Keeps one tab's optional text view and background view so LViewPager can restyle them on
 * selection; each stays null when its config leaves it out.
 */
package com.quarador.android.widget.lviewpage;

import android.widget.TextView;

public class SwitchButtonHolder {

	private TextView textView = null;

	private TextView backgroundView = null;

	public TextView getTextView() {
		return textView;
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public TextView getBackgroundView() {
		return backgroundView;
	}

	public void setBackgroundView(TextView backgroundView) {
		this.backgroundView = backgroundView;
	}
}
