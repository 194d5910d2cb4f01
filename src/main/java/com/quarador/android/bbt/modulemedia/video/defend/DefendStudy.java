/*
 * Escalates a periodic study-presence check and settles it on a pass or fail result. register
 * hooks a weakly held callback into the shared DefendHandler, and each heartbeat uploads the
 * listener's report to ProcessRecordUploader together with the TickCallback. The studying flag
 * chooses which counter onTick advances, and both counters are cleared on every status and every
 * escalation.
 */
package com.quarador.android.bbt.modulemedia.video.defend;

import android.os.Handler;
import android.os.Message;

import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulemedia.record.ProcessRecordUploader;
import com.quarador.android.bbt.modulemedia.cache.StudyCache;

import java.lang.ref.WeakReference;

/**
 * 防护机制
 * 1.非学习状态下计数,连续达到failThreshold次后通知级别0并进入学习状态
 * 2.学习状态下计数,未达到retryThreshold次时通知级别1,达到后通知级别2
 */
public final class DefendStudy {

    private int failCount = 0;
    private int retryCount = 0;
    private int retryThreshold;
    private int failThreshold;
    private boolean studying;
    private Listener listener;

    private DefendHandler.TickCallback callback = new DefendHandler.TickCallback() {

        @Override
        public void onTick() {
            if (studying) {
                onRetry();
            } else {
                onCheckFailed();
            }
        }

        @Override
        public void onStatus(boolean passed) {
            if (passed) {
                studying = false;
                stopTimer();
            }

            if (null != listener) {
                listener.onResult(passed);
            }

            // Reached only on a failed result while still studying, since a pass has already
            // cleared the flag above: the study phase ends and ticks restart after a minute.
            if (studying && !passed) {
                studying = false;
                startCheck();//重新启动定时检查
            }

            resetCounters();
        }
    };

    public interface Listener {

        void onResult(boolean passed);

        void onCheckLevel(int level);

        StudyCache.StudyRecord getReport();
    }

    public DefendStudy() {
        this(3, 2);
    }

    public DefendStudy(Listener listener) {
        this(3, 2);
        this.listener = listener;

    }

    public DefendStudy(int failThreshold, int retryThreshold) {
        this.failThreshold = failThreshold;
        this.retryThreshold = retryThreshold;
        studying = false;
    }

    private void attachCallback() {
        if (null != listener) {
            // Nothing is uploaded without a listener, so ticks do nothing until setListener or the
            // listener constructor supplies one.
            ProcessRecordUploader.uploadProcessRecord(listener.getReport(), callback);
        }
    }

    private void onCheckFailed() {
        failCount += 1;
        // With the default threshold of 3, the third tick outside the study phase stops the
        // heartbeat, reports level 0 and switches to the study phase.
        if (failCount >= failThreshold) {
            stopTimer();
            resetCounters();
            if (null != listener) {
                listener.onCheckLevel(0);
            }
            studying = true;
        }
    }

    private void onRetry() {
        retryCount += 1;
        // With the default threshold of 2, study-phase ticks alternate: the first reports level 1,
        // the second reports level 2 and clears the count, so the next reports level 1 again.
        if (retryCount >= retryThreshold) {
            resetCounters();
            if (null != listener) {
                listener.onCheckLevel(2);
            }
        } else {
            if (null != listener) {
                listener.onCheckLevel(1);
            }
        }
    }

    private void resetCounters() {
        failCount = 0;
        retryCount = 0;
    }

    public void register() {
        Handler.Callback watcher = new WeakCallback(this);
        DefendHandler.getInstance().startWithCallback(watcher);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void startCheck() {
        // Fails, and only logs, when register has not yet given DefendHandler a callback.
        if (!DefendHandler.getInstance().startDelayed(60000)) {
            Logger.error("DefendStudy", "start: false");
        }
    }

    public void stopTimer() {
        DefendHandler.getInstance().stop();
    }

    public void suspend() {
        stopTimer();
        studying = true;
        attachCallback();
    }

    private static final class WeakCallback implements Handler.Callback {

        /**
         * Weak so the singleton heartbeat does not keep this DefendStudy alive; once it is
         * collected, ticks still arrive but do nothing.
         */
        private WeakReference<DefendStudy> ref;

        public WeakCallback(DefendStudy defendStudy) {
            ref = new WeakReference<>(defendStudy);
        }

        @Override
        public boolean handleMessage(Message msg) {
            DefendStudy defendStudy = ref.get();
            if (null != defendStudy) {
                defendStudy.attachCallback();
            }
            return true;
        }
    }
}
