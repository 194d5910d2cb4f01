/*
 * A Scroller whose startScroll ignores the caller's duration and uses its own instead: the value
 * from setScrollDuration (600 by default), or 0 while noAnimation is on. BetterViewPager toggles
 * noAnimation around page changes to make long jumps instant.
 */
package com.quarador.android.bbt.modulebase.widget.batterviewpager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ViewPagerScroller extends Scroller {
    /**
     * Quintic ease-out: (t - 1) to the fifth power, plus 1. Input 0.5 gives (-0.5)^5 + 1 =
     * 0.96875, so most of the distance is covered early.
     */
    private static final Interpolator DEFAULT_INTERPOLATOR = new Interpolator() {
        @Override
        public float getInterpolation(float input) {
            input -= 1.0f;
            return input * input * input * input * input + 1;
        }
    };
    /**
     * Public as well as settable through setNoAnimation. It must be reset afterwards, or every
     * later scroll stays instant.
     */
    public boolean noAnimation;
    private int duration = 600;

    public ViewPagerScroller(Context context) {
        this(context, DEFAULT_INTERPOLATOR);
    }

    public ViewPagerScroller(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    public void setScrollDuration(int duration) {
        this.duration = duration;
    }

    public void setNoAnimation(boolean noAnimation) {
        this.noAnimation = noAnimation;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, noAnimation ? 0 : this.duration);
    }
}
