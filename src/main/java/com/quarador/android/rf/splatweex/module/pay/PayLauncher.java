/*
 * Starts WebPayActivity for a web payment and later hands its outcome back to the JS callback that
 * asked for it. The pending callback is held statically between startPay and deliverResult.
 */
package com.quarador.android.rf.splatweex.module.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.util.ArrayMap;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.util.ActivityTracker;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.taobao.weex.bridge.JSCallback;

public class PayLauncher {
    /**
     * Only one payment is tracked at a time; a second startPay replaces the earlier callback.
     */
    private static JSCallback callback;

    public static void startPay(String payUrl, String payType, JSCallback c) {
        callback = c;
        Intent intent = new Intent(AppContextHolder.getContext(), WebPayActivity.class);
        intent.putExtra("pay_url", payUrl);
        intent.putExtra("pay_type", payType);
        // The activity is started from the tracked foreground activity, while the Intent itself is
        // built from the application context.
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        activity.startActivity(intent);
    }

    public static void deliverResult(boolean paySucceeded, String tradeNo, boolean wechatH5) {
        ArrayMap<String, Object> map = new ArrayMap<>();
        map.put("pay_state", paySucceeded);
        map.put("os_type", "Android");
        // wechatH5 false reports "alih5".
        map.put("pay_type", wechatH5 ? "wxh5" : "alih5");
        map.put("trade_no", tradeNo);
        if (callback != null) {
            // For example, (true, "T1", true) sends JSON with pay_state true, os_type "Android",
            // pay_type "wxh5" and trade_no "T1".
            callback.invoke(JsonUtils.toJson(map));
            // Cleared after one delivery, so later calls send nothing until the next startPay.
            callback = null;
        }
    }
}
