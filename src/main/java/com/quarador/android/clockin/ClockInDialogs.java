/*
 * Static helpers that show the clock-in dialogs only for a non-null activity that is not
 * finishing. One is a confirm-only identity-verification prompt and the other is the arithmetic
 * exercise dialog, and each passes its listeners to the dialog it builds.
 */
package com.quarador.android.clockin;

import android.app.Activity;

import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.clockin.exercise.ExerciseDialog;

/**
 * <pre>
 *     desc   : 签到相关弹框
 * </pre>
 */
public final class ClockInDialogs {

    /**
     * 身份校验弹框
     *
     * @param activity        上下文
     * @param cancelListener  取消事件监听
     * @param confirmListener 确认监听
     */
    public static void showVerifyDialog(Activity activity, DialogCallbacks.CancelListener cancelListener,
                          DialogCallbacks.ConfirmListener confirmListener) {
        if (!isActivityAlive(activity)) {
            return;
        }

        // Only the right confirm button is shown, and touching outside does not dismiss the
        // dialog.
        new DialogBuilder()
                .setTitleRes(R.string.moduleclockin_string_do_excrcises_tips)
                .setMessageRes(R.string.moduleclockin_string_dialog_face_verify)
                .setConsumeBack(true)
                .setCancelListener(cancelListener)
                .setShowLeftButton(false)
                .setRightButtonRes(R.string.moduleclockin_string_dialog_btn_confirm)
                .setConfirmListener(confirmListener)
                .setCancelableOutside(false)
                .build(activity)
                .show();
    }

    /**
     * 签到加密题
     * @param activity 上下文
     * @param listener 回调监听
     */
    public static void showExerciseDialog(Activity activity, ExerciseDialog.ExerciseListener listener) {
        if (!isActivityAlive(activity)) {
            return;
        }
        ExerciseDialog dialog = new ExerciseDialog(activity);
        dialog.setListener(listener);
        dialog.show();
    }

    /**
     * A null or finishing activity cannot host a new window, so both dialogs are silently skipped
     * in that case.
     */
    static private boolean isActivityAlive(Activity activity) {
        return null != activity && !activity.isFinishing();
    }
}
