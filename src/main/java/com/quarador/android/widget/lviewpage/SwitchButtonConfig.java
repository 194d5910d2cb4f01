/*
 * Returns fixed defaults for a tab: top gravity, 14 black text that turns blue when selected, and
 * no backgrounds, padding or margins. Only the text can be set. Any other look needs a subclass
 * that overrides these getters.
 */
package com.quarador.android.widget.lviewpage;

import android.graphics.Color;
import android.view.Gravity;

/**
 * Look of one LViewPager tab: its background above its text, no padding or margin. Sizes are
 * in dp, 0 meaning wrap; a background shows only when both resources are set.
 */
public class SwitchButtonConfig {
	private String text = null;

	public int getGravity() {
		return Gravity.TOP;
	}

	public int getBackgroundResource() {
		// 0 names no resource, so with these defaults neither background is shown.
		return 0;
	}

	public int getSelectedBackgroundResource() {
		return 0;
	}

	public String getText() {
		return text;
	}

	/**
	 * The tab's text; a tab without text shows only its background.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public float getTextSize() {
		return 14F;
	}

	public int getTextColor() {
		return Color.BLACK;
	}

	public int getSelectedTextColor() {
		return Color.BLUE;
	}

	public int getPaddingLeft() {
		return 0;
	}

	public int getPaddingTop() {
		return 0;
	}

	public int getPaddingRight() {
		return 0;
	}

	public int getPaddingBottom() {
		return 0;
	}

	public int getMarginLeft() {
		return 0;
	}

	public int getMarginTop() {
		return 0;
	}

	public int getMarginRight() {
		return 0;
	}

	public int getMarginBottom() {
		return 0;
	}

	public int getBackgroundWidth() {
		return 0;
	}

	public int getBackgroundHeight() {
		return 0;
	}
}
