/*
 * Drives a repeating page advance for a ViewPager by posting itself as a Runnable on its own
 * Handler, which binds to the Looper of the thread that creates it. startDelayed posts the first
 * run and sets the running flag. Each run moves the pager forward one item, wraps to item 0 after
 * the last, and reposts itself with the same interval. stop removes pending posts and clears the
 * flag, so any run that still fires afterwards returns at once.
 */
package com.quarador.android.bbt.modulebase.widget.view.autoviewpager;

import android.os.Handler;
import android.support.v4.view.ViewPager;

import java.lang.ref.WeakReference;

import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * desc : 切换动画的轮询机制，采用{@link WeakReference}防止内存泄漏
 */

public final class AutoSwitchHandler<T extends ViewPager> extends Handler implements Runnable {
    /**
     * Held weakly so that a pending post does not keep the pager alive; once the pager is
     * collected, run calls stop.
     */
    private final WeakReference<T> pagerRef;
    /**
     * Delay in ms before the first run and between later advances; every repost in run reuses it.
     */
    private               int      interval      = 3000; // 默认3S
    private               boolean  running;

    AutoSwitchHandler(T viewPager) {
        pagerRef = new WeakReference<>(viewPager);
    }

    /**
     * 按当前间隔（默认3S）开启自动滚动的定时任务，已在运行时不做处理
     */
    void start() {
        // 默认开启轮询
        startDelayed(interval);
    }

    /**
     * 设置一次轮询时间间隔，单位是ms
     * <p>
     * 已在运行时不做处理
     *
     * @param delayMillis ms
     */
    void startDelayed(int delayMillis) {
        String out;
        if (!running) {
            stop();
            this.interval = delayMillis;
            postDelayed(this, interval);
            out = "start";
            running = true;
        } else {
            out = "no start, because this Timer is starting";
        }
        Logger.error("AutoSwitchHandler", out);
    }

    void stop() {
        String out;
        if (running) {
            removeCallbacks(this);
            out = "stop";
            running = false;
        } else {
            out = "no stop, because this Timer is not started";
        }
        Logger.error("AutoSwitchHandler", out);
    }

    @Override
    public void run() {
        if (!running) { // 防止该任务没被remove而导致的多次运行
            return;
        }

        ViewPager pager = pagerRef.get();
        if (pager != null) {
            int i = pager.getCurrentItem();
            // With more than one banner the adapter reports 1000 items, so this wrap back to 0
            // happens at index 999.
            boolean last = i == pager.getAdapter().getCount() - 1;
            if (last) {
                pager.setCurrentItem(0);
            } else if (i >= 0){
                pager.setCurrentItem(i + 1);
            }
        } else {
            if (running) {
                stop();
            } else {
                removeCallbacks(this);
                running = false;
            }
        }
        postDelayed(this, interval); // 让循环不断执行，这会执行在主线程
    }
}
