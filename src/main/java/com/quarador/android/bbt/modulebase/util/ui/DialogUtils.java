/*
 * Shows at most one shared wait dialog. Each show dismisses and drops any current dialog, then
 * builds a new one on the given context. Dismiss hides and forgets it, and the message methods
 * forward to ToastUtils.
 */
package com.quarador.android.bbt.modulebase.util.ui;

import android.content.Context;

import com.quarador.android.bbt.modulebase.dialog.WaitDialog;

@Deprecated
public final class DialogUtils {
    private static WaitDialog dialog;

    private DialogUtils() {
    }

    public static void dismiss() {
        dismiss(null);
    }

    public static void showDialog(Context context) {
        if (context == null) {
            return;
        }
        createDialog(context);
        try {
            // show can throw, for example when the context's window is already gone. The error is
            // printed and ignored.
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showMessage(Context context, String msg, int time) {
        ToastUtils.showTextWithDuration(msg, time);
    }

    /**
     * 关闭对话框
     */
    public static void dismiss(Object lifecycle) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared even if dismiss failed, so the next show always builds a fresh dialog.
        dialog = null;
    }

    /**
     * <pre/>
     * 短时显示消息提示<br>
     */
    public static void showMessage(String msg) {
        // A time of 0 is passed on to the toast as its short duration.
        showMessage(msg, 0);
    }

    /**
     * <pre/>
     * 显示消息提示<br>
     */
    public static void showMessage(String msg, int time) {
        showMessage(null, msg, time);
    }

    /**
     * 创建等待对话框
     */
    private static void createDialog(Context context) {
        //先进行对话框的关闭
        dismiss(null);
        if (dialog == null) {
            synchronized (DialogUtils.class) {
                if (dialog == null) {
                    dialog = new WaitDialog(context);
                }
            }
        }
    }
}
