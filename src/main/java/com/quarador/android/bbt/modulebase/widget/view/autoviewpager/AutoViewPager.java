/*
 * Banner ViewPager that owns its BannerPagerAdapter and an AutoSwitchHandler, and pauses
 * auto-advance while the user touches it. setData hands the banners to the adapter and, when there
 * is more than one, starts the handler through resetFirstLayout. A touch down or move stops the
 * handler; lifting the finger or cancelling the gesture starts it again. The handler is created on
 * the first start and reused after that.
 */
package com.quarador.android.bbt.modulebase.widget.view.autoviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.widget.batterviewpager.BetterViewPager;

/**
 * desc : 支持触摸中断自动滚动和后续复位重新开始滚动的自定义{@link android.support.v4.view.ViewPager}
 */
public final class AutoViewPager extends BetterViewPager {

    private BannerPagerAdapter adapter;
    /**
     * Banner count from the last setData; auto-advance runs only when it is above one.
     */
    private int count;
    // 按下时的触摸坐标，用于判断滑动方向
    private int downX;
    private int downY;
    private AutoSwitchHandler autoSwitchHandler;

    public AutoViewPager(Context context) {
        this(context, null);
    }

    public AutoViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAdapter();
    }

    private void initAdapter() {
        adapter = new BannerPagerAdapter();
        setAdapter(adapter);
    }


    /**
     * Calling this while the handler is already running leaves the current schedule unchanged,
     * because start ignores a running handler.
     */
    public void resetFirstLayout() {
        if (count <= 1) {
            return;
        }
        if (autoSwitchHandler == null) {
            autoSwitchHandler = new AutoSwitchHandler<>(this);
        }
        autoSwitchHandler.start(); // 设置3S后执行下一次切换动画
    }

    public void stopAutoScroll() {
        if (autoSwitchHandler != null) {
            autoSwitchHandler.stop(); // 停止自动切换动画
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            stopAutoScroll(); // 在该view生命结束后停止自动轮播任务，防止内存泄漏
        } finally {
            super.finalize();
        }
    }

    /**
     * <pre>
     *      在自动轮播时再手指拖动这个View事件会被中断，这时可对动作事件进行分析来提供后续恢复自动轮播的力量
     * </pre>
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAutoScroll(); // 停止自动轮播
                downX = (int) event.getX();
                downY = (int) event.getY();
                break;

            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getX() - downX;
                int moveY = (int) event.getY() - downY;
                // A mostly horizontal drag asks the parent not to intercept, so an enclosing
                // scroller cannot take the swipe; for example, a move of 30px right and 10px down
                // qualifies.
                if (Math.abs(moveX) > Math.abs(moveY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // 交由AutoViewPager自身去处理View滑动，重要！！！
                stopAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The handler was stopped on down or move, so this posts a fresh full interval
                // before the next advance.
                resetFirstLayout(); // 重新开始自动轮播
                break;
        }
        // The event is always passed on, so manual paging keeps working alongside the pause and
        // resume logic.
        return super.onTouchEvent(event);
    }


    /**
     * 设置ViewPager Item被点击的监听
     *
     * @param listener {@link BannerPagerAdapter.BannerClickListener}
     */
    public void setBannerClickListener(BannerPagerAdapter.BannerClickListener listener) {
        if (adapter != null) {
            adapter.setListener(listener);
        }
    }

    /**
     * 设置广告图标的数据
     *
     * @param banners {@link EntityBean}
     */
    public void setData(EntityBean[] banners) {
        if (banners == null) {
            return;
        }
        // count is updated even for an empty array, which then returns without changing the
        // adapter or starting the handler.
        count = banners.length;
        if (count <= 0) {
            return;
        }
        if (adapter != null) {
            adapter.setData(banners);
        }
        // 设置了数据后开始或重开自动切换任务
        resetFirstLayout();
    }
}
