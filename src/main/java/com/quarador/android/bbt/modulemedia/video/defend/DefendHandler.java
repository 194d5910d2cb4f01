/*
 * Keeps one process-wide heartbeat on the main thread: a single handler sends itself message 0,
 * passes each delivery to the registered Handler.Callback if there is one, and schedules the next
 * one a minute later. Registering again replaces the previous callback, and stop clears pending
 * ticks for every user of the singleton.
 */
package com.quarador.android.bbt.modulemedia.video.defend;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.quarador.android.bbt.modulebase.util.log.Logger;

/**
 * 反防护的心跳
 * 一分钟一次
 */

public final class DefendHandler {
    private HeartbeatHandler handler;
    private Handler.Callback callback;

    public static DefendHandler getInstance() {
        return InstanceHolder.instance;
    }

    private DefendHandler() {
        handler = new HeartbeatHandler();
    }

    public void startWithCallback(Handler.Callback callback) {
        this.callback = callback;
        startDelayed(0);
    }

    /**
     * Always cancels pending ticks first, so repeated starts never stack; returns false when no
     * callback has been registered yet.
     */
    public boolean startDelayed(int millis) {
        stop();
        Logger.error("DefendHandler", "start");
        if (null == callback || null == handler) {
            Logger.error("DefendHandler", "start false");
            return false;
        }
        handler.sendEmptyMessageDelayed(0, millis);
        return true;
    }

    public void stop() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        Logger.error("DefendHandler", "stop");
    }

    public interface TickCallback {
        void onTick();

        void onStatus(boolean passed);
    }

    private class HeartbeatHandler extends Handler {

        public HeartbeatHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (null != callback) {
                callback.handleMessage(msg);
            }
            // Rescheduled whatever the callback returns, so only stop breaks the loop.
            sendEmptyMessageDelayed(0, 60 * 1000);
        }
    }

    private static class InstanceHolder {
        private static final DefendHandler instance = new DefendHandler();
    }

}
