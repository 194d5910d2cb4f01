/*
 * Stages a clock-in controller reports around its dialogs and record submission.
 */
package com.quarador.android.bbt.modulemedia.video.control;

/**
 * <pre>
 *  功能：打卡回调
 * </pre>
 */
public interface ClockInCallback {
    void onPrepare();

    void onSignSubmit();

    void onFinish();
}
