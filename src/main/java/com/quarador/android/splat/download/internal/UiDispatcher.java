/*
 * Moves ProgressMessage delivery to the main thread. enqueue posts the object itself in a Message
 * on the main looper, and handleMessage calls its dispatch there.
 */
package com.quarador.android.splat.download.internal;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;

final class UiDispatcher implements TaskScheduler {

    private final MainHandler handler;

    UiDispatcher() {
        handler = new MainHandler();
    }

    @Override
    public void enqueue(@NonNull ProgressMessage item) {
        Message message = handler.obtainMessage();
        message.obj = item;
        message.sendToTarget();
    }

    @Override
    public void clear() {
        // A null token removes every pending message and callback, so queued updates are dropped
        // without being dispatched or recycled.
        handler.removeCallbacksAndMessages(null);
    }

    static final class MainHandler extends Handler {

        MainHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            ProgressMessage item = (ProgressMessage) msg.obj;
            item.dispatch();
        }
    }
}
