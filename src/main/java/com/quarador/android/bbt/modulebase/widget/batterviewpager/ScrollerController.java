/*
 * Swaps the ViewPager's private scroller for a ViewPagerScroller through reflection at
 * construction and forwards speed changes to it.
 */
package com.quarador.android.bbt.modulebase.widget.batterviewpager;

import android.support.v4.view.ViewPager;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.reflect.Field;

/**
 * Puts a {@link ViewPagerScroller} into the pager's private scroller, so paging speed and the
 * no-animation switch can be set.
 */
public class ScrollerController {
    private final ViewPagerScroller scroller;

    public ScrollerController(ViewPager pager) {
        scroller = new ViewPagerScroller(pager.getContext());
        try {
            // If the private field is missing or inaccessible, the exception is only logged, the
            // pager keeps its own scroller, and the scroller returned here is not the one it uses.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(pager, scroller);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public ViewPagerScroller getScroller() {
        return scroller;
    }

    public void setScrollDuration(int duration) {
        scroller.setScrollDuration(duration);
    }
}
