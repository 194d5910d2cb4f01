/*
 * Builds and shows the two confirmation dialogs that LiveActivity uses, both through
 * DialogBuilder. Each has a left cancel button and a right confirm button, and taps go to the
 * caller's ButtonListener. All texts come from resources except in the network warning, whose
 * title depends on whether Wi-Fi is active.
 */
package com.quarador.android.bbt.modulemedia.thirdparty.live.dialog;

import android.content.Context;

import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulemedia.R;

/**
 * 用于弹出对话框
 */
public final class DialogHelper {

    public static void showLoadHint(Context context, final DialogCallbacks.ButtonListener listener) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(ResourceUtils.getString(R.string.string_hint));
        builder.setLeftButtonText(ResourceUtils.getString(R.string.string_cancle));
        builder.setRightButtonText(ResourceUtils.getString(R.string.string_confrim));
        builder.setMessage(ResourceUtils.getString(R.string.string_load_content));
        builder.setButtonListener(listener);
        builder.build(context).show();
    }

    public static void showNetworkWarning(Context context, String what, final DialogCallbacks.ButtonListener listener) {
        DialogBuilder builder = new DialogBuilder();
        // The title is chosen from the network type at the moment the dialog is built and does not
        // update if the connection changes while it is open.
        boolean wifiActive = NetworkUtils.isWifi();
        String title = wifiActive ? "您当前使用WiFi" : "您当前使用移动数据流量";
        builder.setTitle(title);
        builder.setMessage(what);
        builder.setRightButtonText("立即加载");
        builder.setLeftButtonText("取消");
        builder.setConsumeBack(true);
        builder.setCancelableOutside(false);
        builder.setButtonListener(listener);
        builder.build(context).show();
    }

}
