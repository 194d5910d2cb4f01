/*
 * RecyclerView that refuses to intercept a move until the active pointer has travelled past a slop
 * distance, measured from where it went down, along an axis the layout manager can scroll. When
 * the layout manager scrolls only one way, the move along that axis must also be larger than the
 * move across it. Down and pointer-down events record the active pointer and its start point. Once
 * the list is already dragging, every decision goes back to RecyclerView. The two-argument
 * constructor also turns off item animations and turns on fixed size and a high-quality drawing
 * cache.
 */
package com.quarador.android.bbt.modulebase.widget.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 根据滑动方向与滑动阈值判断是否拦截触摸事件的RecyclerView
 */
@SuppressWarnings({"unused"})
public class BetterRecyclerView extends RecyclerView {

    private int lastX;
    private int lastY;
    // Starts as the scaled edge slop from the three-argument constructor; setScrollingTouchSlop
    // replaces it for the default and paging constants.
    private int touchSlop;
    /**
     * The active pointer id, set upon down and pointer down events.
     */
    private int activePointerId = -1;

    private Context context;

    public BetterRecyclerView(Context context) {
        this(context, null);
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        // The one-argument constructor also chains through here, so it gets the settings below;
        // calling the three-argument constructor directly skips them.
        this(context, attrs, 0);
        setItemAnimator(null);//关闭动画
        setHasFixedSize(true);
        setDrawingCacheEnabled(true);//启用缓存
        setDrawingCacheQuality(DRAWING_CACHE_QUALITY_HIGH);//设置绘制缓存质量为高
    }

    public BetterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledEdgeSlop();
    }

    // Releases the drawing cache turned on in the two-argument constructor when the object is
    // collected, then always runs the parent finalizer.
    @Override
    protected void finalize() throws Throwable {
        try {
            destroyDrawingCache();
        } finally {
            super.finalize();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event == null) return false;
        final int action = MotionEventCompat.getActionMasked(event);
        final int actionIndex = MotionEventCompat.getActionIndex(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = MotionEventCompat.getPointerId(event, 0);
                // Adding 0.5 before rounding shifts values up, so a touch at 10.0 is stored as 11
                // and one at 10.2 as 11 (round of 10.7).
                lastX = Math.round(event.getX() + 0.5f);
                lastY = Math.round(event.getY() + 0.5f);
                break;
            case MotionEventCompat.ACTION_POINTER_DOWN:
                // A second finger becomes the active pointer, and the start point moves to it, so
                // later distances are measured from this finger.
                activePointerId = MotionEventCompat.getPointerId(event, actionIndex);
                lastX = Math.round(MotionEventCompat.getX(event, actionIndex) + 0.5f);
                lastY = Math.round(MotionEventCompat.getY(event, actionIndex) + 0.5f);
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are not updated on moves, so dx and dy are the total travel
                // since the last down event, not the step since the previous move.
                int index = MotionEventCompat.findPointerIndex(event, activePointerId);
                if (index < 0)  return false;

                int x = Math.round(MotionEventCompat.getX(event, index) + 0.5f);
                int y = Math.round(MotionEventCompat.getY(event, index) + 0.5f);
                // While RecyclerView is already dragging, the slop and direction filter no longer
                // applies.
                if (getScrollState() != RecyclerView.SCROLL_STATE_DRAGGING) {
                    final int dx = x - lastX;
                    final int dy = y - lastY;
                    // Example for a vertical-only list with a slop of 8: dy 12 and dx 5 intercepts
                    // (12 > 8 and 12 > 5), but dy 10 and dx 12 does not, because the vertical move
                    // is not the larger one. The calls below assume a layout manager is set.
                    boolean startScroll = false;
                    //X方向判断
                    if (getLayoutManager().canScrollHorizontally() && Math.abs(dx) > touchSlop && (getLayoutManager().canScrollVertically() || Math.abs(dx) > Math.abs(dy))) {
                        startScroll = true;
                    }
                    //Y方向判断
                    if (getLayoutManager().canScrollVertically() && Math.abs(dy) > touchSlop && (getLayoutManager().canScrollHorizontally() || Math.abs(dy) > Math.abs(dx))) {
                        startScroll = true;
                    }
                    // Short-circuit: RecyclerView's own intercept runs only once the filter
                    // passes, and both must agree before the gesture is taken from the children.
                    return startScroll && super.onInterceptTouchEvent(event);
                }
                return super.onInterceptTouchEvent(event);
        }

        // Up, cancel, pointer-up and any other action go straight to RecyclerView; pointer-up does
        // not change activePointerId.
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public void setScrollingTouchSlop(int slopConstant) {
        super.setScrollingTouchSlop(slopConstant);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        // Mirrors the parent's two known constants into the local threshold, so the intercept
        // filter and RecyclerView use the same slop.
        switch (slopConstant) {
            case TOUCH_SLOP_DEFAULT:
                touchSlop = vc.getScaledTouchSlop();
                break;

            case TOUCH_SLOP_PAGING:
                touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(vc);
                break;

            // Any other constant leaves the previous threshold, which may still be the edge slop
            // from construction.
            default:

                break;
        }
    }


}
