/*
 * Page type whose getView result LViewPager's adapter adds as each page.
 */
package com.quarador.android.widget.lviewpage;

public abstract class ViewPagerItem extends com.quarador.android.BasePagerItem
{
}
