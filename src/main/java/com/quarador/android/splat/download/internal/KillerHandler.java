/*
 * Handler that calls its TimeoutListener three minutes after schedule, unless cancel removes the
 * pending message first. The scheduled flag stops repeated schedule calls from stacking or
 * restarting the delay.
 */
package com.quarador.android.splat.download.internal;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;

/**
 * Killer任务管理
 */
final class KillerHandler extends Handler {

    private volatile boolean scheduled;
    private final TimeoutListener listener;

    KillerHandler(@NonNull TimeoutListener listener) {
        this.listener = listener;
    }

    /**
     * 3分钟后发送超时消息
     */
    void schedule() {
        if (!scheduled) {
            // The delay is 180000 ms. Message code 0 is the only one this handler posts and
            // removes.
            sendEmptyMessageDelayed(0, 3 * 60 * 1000);
            scheduled = true;
        }
    }

    /**
     * 取消超时消息
     */
    void cancel() {
        if (scheduled) {
            removeMessages(0);
            scheduled = false;
        }
    }

    /**
     * 超时回调
     */
    @Override
    public void handleMessage(Message msg) {
        listener.onTimeout();
    }

    /**
     * 超时监听
     */
    interface TimeoutListener {

        void onTimeout();
    }
}
