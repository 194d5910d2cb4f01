package com.quarador.android;

/**
 * A page of a pager; LViewPager's pages are ViewPagerItems.
 */
public abstract class BasePagerItem {
}
