/*
 * Receives the pager scroll-state, scroll and selection events that LViewPager forwards.
 */
package com.quarador.android.widget.lviewpage;

public interface PageChangeCallback
{
	void onPageScrollStateChanged(int state);

	void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

	void onPageSelected(int position);
}
