/*
 * Starts the playback screen that matches a course's type string, carrying the course params into
 * it. resolveActivity turns the type into an activity class. startVideo shows a toast and stops if
 * no class matches; otherwise it puts the params into an intent under "video_extra_params". On
 * WiFi the intent starts at once; on any other network a confirmation dialog appears first, and
 * only its confirm button starts the activity. The caller's context is both the intent's source
 * and the dialog's host, so it must be able to show a dialog.
 */
package com.quarador.android.bbt.modulemedia;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulemedia.audio.AudioActivity;
import com.quarador.android.bbt.modulemedia.params.VideoParams;
import com.quarador.android.bbt.modulemedia.pdf.PDFViewActivity;
import com.quarador.android.bbt.modulemedia.thirdparty.live.LiveActivity;
import com.quarador.android.bbt.modulemedia.video.VideoActivity;
import com.quarador.android.bbt.modulemedia.video.VideoWebActivity;

final class MediaLauncher {

    // 根据 cwtype 返回对应的播放 Activity
    private static Class<?> resolveActivity(String cwType) {
        // A null or empty type returns null here, before the switch, because switching on a null
        // String throws a NullPointerException.
        if (TextUtils.isEmpty(cwType)) return null;
        // Only these five exact strings match, so a value such as " 0" or "00" falls to default
        // and gets null, which startVideo turns into a toast.
        switch (cwType) {
            case "0":      return VideoActivity.class;
            case "16":     return VideoWebActivity.class;
            case "7":      return PDFViewActivity.class;
            case "15":     return AudioActivity.class;
            case "20":     return LiveActivity.class;
            default:       return null;
        }
    }

    // 非 WIFI 时弹框确认，WIFI 时直接跳转
    public static void startVideo(@NonNull final Context context, @NonNull final VideoParams params) {
        final Class<?> activityClass = resolveActivity(params.cwidStyle);
        if (activityClass == null) {
            ToastUtils.showText("未找到cwtype对应学习类型");
            return;
        }

        final Intent intent = new Intent(context, activityClass);
        // AudioActivity reads the params back under this same key in readIntent and saves them
        // under it across recreation, so the key must match on both sides.
        intent.putExtra("video_extra_params", params);

        // Only the confirm listener is set on the dialog, so its left button starts nothing; the
        // activity then never opens.
        if (!NetworkUtils.isWifiConnected()) {
            new DialogBuilder()
                    .setMessage("您当前正在使用数据流量，是否继续播放？")
                    .setLeftButtonText("暂停播放")
                    .setRightButtonText("继续播放")
                    .setConfirmListener(new DialogCallbacks.ConfirmListener() {
                        @Override
                        public void onConfirm() {
                            // The intent was built before the dialog was shown, so the confirm
                            // click reuses it unchanged through the captured final variables.
                            context.startActivity(intent);
                        }
                    })
                    .build(context)
                    .show();
        } else {
            context.startActivity(intent);
        }
    }
}
