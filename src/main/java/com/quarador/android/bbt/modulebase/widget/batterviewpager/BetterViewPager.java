/*
 * A ViewPager that can turn off touch paging, skip the slide animation for long jumps, change the
 * scroll duration and, on request, force a relayout when reattached. Page changes go through
 * setCurrentItem, which toggles noAnimation on the ViewPagerScroller from ScrollerController
 * around the parent call. When enableLayoutReset has been called, reattachment clears ViewPager's
 * private mFirstLayout flag by reflection, refreshes the adapter and reselects the current page.
 */
package com.quarador.android.bbt.modulebase.widget.batterviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.reflect.Field;

public class BetterViewPager extends ViewPager {
    /**
     * setCurrentItem expects getScroller() to return a non-null ViewPagerScroller.
     */
    private ScrollerController scrollerController = new ScrollerController(this);
    /**
     * The largest page distance that still animates. With the default of 1, moving from page 0 to
     * 1 slides, but moving from 0 to 2 jumps without animation.
     */
    private int animationSpace = 1;
    /**
     * Off until enableLayoutReset is called; no method turns it back off.
     */
    private boolean layoutResetEnabled;
    /**
     * When false, both touch handlers return false without calling the parent, so the pager
     * neither intercepts nor consumes swipes.
     */
    private boolean scanScroll = true;

    public BetterViewPager(Context context) {
        this(context, null);
    }

    public BetterViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private void resetFirstLayout() {
        if (layoutResetEnabled) {
            try {
                Class<?> clz = ViewPager.class;
                Field field = clz.getDeclaredField("mFirstLayout");
                field.setAccessible(true);
                // Clearing mFirstLayout keeps ViewPager from treating the next layout as its first
                // one. The adapter refresh and setCurrentItem that follow then redraw the current
                // page.
                field.set(this, false);

                PagerAdapter adapter = getAdapter();
                if (null != adapter) {
                    adapter.notifyDataSetChanged();
                }
                // Goes through this class's override. With any animationSpace of 0 or more this is
                // a zero-distance, animated move.
                setCurrentItem(getCurrentItem());
            } catch (Exception ex) {
                // A failure, such as the field being absent, goes to Logger, which at level 0
                // prints nothing.
                Logger.logException(ex);
            }
        }
    }

    /// 允许重置layout以便重绘
    public void enableLayoutReset() {
        layoutResetEnabled = true;
    }

    /**
     * Releases the drawing cache when the object is finalized, and always calls the parent
     * finalizer afterwards.
     */
    @Override
    protected void finalize() throws Throwable {
        try {
            destroyDrawingCache();
        } finally {
            super.finalize();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        // Must run after super, as ViewPager's own attach handling sets the flag again.
        super.onAttachedToWindow();
        resetFirstLayout();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return scanScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scanScroll && super.onTouchEvent(ev);
    }


    /***
     * 不执行动画(切换动画）移动ViewPagerScroller中设置开关执行。
     * */
    public void setAnimationSpace(int animationSpace) {
        this.animationSpace = animationSpace;
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    /***
     * 不执行动画(切换动画）移动ViewPagerScroller中设置开关执行。
     * */
    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        ViewPagerScroller scroller = scrollerController.getScroller();
        int result = Math.abs(getCurrentItem() - item);
        // For example, going from page 1 to page 4 with animationSpace 1 gives a distance of 3,
        // which exceeds it, so the scroller runs with zero duration. The flag is reset right after
        // so later moves animate normally.
        if (result > animationSpace) {
            scroller.setNoAnimation(true);
            super.setCurrentItem(item, smoothScroll);
            scroller.setNoAnimation(false);
        } else {
            // Short moves use the scroller's set duration whenever smoothScroll is true.
            scroller.setNoAnimation(false);
            super.setCurrentItem(item, smoothScroll);
        }
    }

    /**
     * 设置滚动的时长
     *
     * @param duration 默认600
     */
    public void setDuration(int duration) {
        if (null != scrollerController) {
            scrollerController.setScrollDuration(duration);
        }
    }

    public void setScanScroll(boolean scan) {
        this.scanScroll = scan;
    }
}
