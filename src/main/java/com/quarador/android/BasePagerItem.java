package com.quarador.android;

import android.view.View;

/**
 * A page of a pager; LViewPager's pages are ViewPagerItems.
 */
public abstract class BasePagerItem {
	/**
	 * The page's view; the pager adds it while the page is at or next to the current one, and
	 * takes it out again after.
	 */
	public abstract View getView();
}
