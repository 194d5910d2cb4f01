/*
 * Carries WeChat pay results from native code back to the page. Construction registers a local
 * broadcast receiver for the "mall_wx_pay_receiver" action, and each broadcast calls the page's
 * bbt_wxAppPayCallBack function with the integer status as text. The receiver holds the WebView
 * weakly and stays registered until unregisterReceiver is called.
 */
package com.quarador.android.bbt.modulebase.base.web.core.client;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.WebView;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.script.WebScripts;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.userdata.WxPayParams;

import java.lang.ref.WeakReference;

/**
 * @des 微信支付原生和H5的交互类；
 */
public class BridgeHelper<T extends BaseWebActivity> {

    private static boolean receiverRegistered;
    private MallPayReceiver receiver;
    private LocalBroadcastManager broadcastManager;
    private T host;

    protected BridgeHelper(T host) {
        this.host = host;
        broadcastManager = LocalBroadcastManager.getInstance(host);
        registerReceiver();
    }

    private void registerReceiver() {
        // Registers at most once per helper; the receiver field is the guard, and
        // unregisterReceiver clears it so that a later call could register again.
        if (broadcastManager != null && receiver == null) {
            receiver = new MallPayReceiver(host.getWebView());
            IntentFilter filter = new IntentFilter("mall_wx_pay_receiver");
            broadcastManager.registerReceiver(receiver, filter);
            receiverRegistered = true;
            Logger.error("BridgeHelper", "registerMallReceiver");
        }
    }

    protected void unregisterReceiver() {
        if (broadcastManager != null && receiver != null) {
            broadcastManager.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
        // Cleared even when nothing was registered, so a repeated call is harmless.
        receiver = null;
        Logger.error("BridgeHelper", "unRegMallReceiver");
    }

    public void onWxPayResult(WxPayParams params) {
        // 留给业务中处理
    }

    /**
     * 微信支付的广播接收器，收到支付结果后回调H5的js函数。
     */
    private static class MallPayReceiver extends BroadcastReceiver {

        private final WeakReference<WebView> webViewRef;

        MallPayReceiver(WebView webView) {
            webViewRef = new WeakReference<WebView>(webView);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent or a missing extra both give status 1, so the page receives "1"; a
            // status extra of 0 is sent as "0".
            int status = intent != null ? intent.getIntExtra("mall_pay_result_status", 1) : 1;
            String result = "" + status;
            WebScripts.callFunctionWithCallback(webViewRef.get(), "bbt_wxAppPayCallBack", result, null);
            Logger.error("MallReceiver", "onReceive");
        }
    }
}
