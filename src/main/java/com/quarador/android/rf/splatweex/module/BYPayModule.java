/*
 * Starts a native payment from a Weex page. The JSON argument is parsed into a string map, and the
 * payment URL, payment type and JS callback are passed to PayLauncher, which does all further
 * work.
 */
package com.quarador.android.rf.splatweex.module;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.rf.splatweex.module.pay.PayLauncher;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

/**
 * 描述: 直接拿原生支付高姿态
 */
public class BYPayModule extends WXModule {

    private static final String TAG = "BYPayModule";

    @JSMethod(uiThread = true)
    public void toPayFromUrl(String args, final JSCallback callback) {
        ArrayMap<String, String> extras = JsonUtils.fromJson(args, new
                TypeToken<ArrayMap<String, String>>() {
                }.getType());
        if (extras != null) {
            String url = extras.get("payurl");
            String payType = extras.get("paytype");
            // If either key is missing or empty, no payment is started and the callback is never
            // invoked, so the page gets no reply at all.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(payType)) {
                PayLauncher.startPay(url, payType, callback);
            }
        }
    }
}
