/*
 * Hosts the payment page in a BbWebView and decides what PayLauncher reports. The URL and wallet
 * type come from the launching Intent or, after recreation, from saved state. The page reports its
 * trade number through the "native" JS interface. Pressing back opens PayDialog, and choosing
 * confirm marks the payment as succeeded. Every finish, whatever triggered it, delivers
 * paySucceeded, outTradeNo and wechatH5 to PayLauncher.
 */
package com.quarador.android.rf.splatweex.module.pay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.core.BbWebView;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;
import com.quarador.android.bbt.modulebase.base.web.core.client.BaseWebViewClient;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.rf.R;

public class WebPayActivity extends BaseWebActivity {
    private BbWebView webView;
    /**
     * True only for pay_type "wxh5"; every other value, including none, takes the Alipay path.
     */
    private boolean wechatH5;
    /**
     * Set only by PayDialog confirm; the trade number from the page does not change it.
     */
    private boolean paySucceeded;
    private String payUrl, outTradeNo;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        // Fields are filled while the layout is chosen: from the Intent on first start, and from
        // the saved Bundle after recreation.
        if (savedInstanceState == null) init();
        else initStateView(savedInstanceState);
        return R.layout.activity_wxpay;
    }

    private void init() {
        // 支付url 与 微信支付方式
        Intent intent = getIntent();
        payUrl = intent.getStringExtra("pay_url");
        wechatH5 = TextUtils.equals(intent.getStringExtra("pay_type"), "wxh5");
    }

    @Override
    protected void onBeforeCreate() {
        webView = findViewById(R.id.wv_web_pay);
    }

    @Override
    protected boolean interceptKeyDown(int keyCode, KeyEvent event) {
        // Other keys fall through to default handling. Back is consumed so the user must pick
        // confirm or cancel in the dialog.
        if (keyCode != KeyEvent.KEYCODE_BACK) return false;
        bindStateDelegate();
        return true;
    }

    private void bindStateDelegate() {
        PayDialog.showDialog(this, new PayDialog.ResultListener() {
            @Override
            public void onConfirm() {
                paySucceeded = true;
                finish();
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pay_url", payUrl);
        // wechatH5 is saved under "pay_type" as a boolean, while the Intent carries a string under
        // that key; initStateView reads it back as a boolean.
        outState.putBoolean("pay_type", wechatH5);
        outState.putString("out_trade_no", outTradeNo);
        outState.putBoolean("pay_succeeded", paySucceeded);
    }

    private void initStateView(Bundle savedInstanceState) {
        payUrl = savedInstanceState.getString("pay_url");
        wechatH5 = savedInstanceState.getBoolean("pay_type");
        outTradeNo = savedInstanceState.getString("out_trade_no");
        paySucceeded = savedInstanceState.getBoolean("pay_succeeded");
    }

    @Override
    protected BaseWebViewClient createWebViewClient() {
        PayErrorHandler handler = new PayErrorHandler(this);
        // The flag is copied now, so wechatH5 must already be set for the error toast to name the
        // right wallet.
        handler.setWechat(wechatH5);
        return handler;
    }

    @Override
    protected BaseBridge createBridge() {
        // No bridge is created here; PayBridge is added in initData instead.
        return null;
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish on every exit path. outTradeNo stays null if the page never
        // called payResult.
        PayLauncher.deliverResult(paySucceeded, outTradeNo, wechatH5);
    }

    @Override
    public BbWebView getWebView() {
        return webView;
    }

    @Override
    protected void initData() {
        loadUrl(payUrl);
        // Page scripts reach payResult as native.payResult(tradeNo).
        webView.addJavascriptInterface(new PayBridge(this), "native");
    }

    @Override
    public void onClick(View view) {
    }

    void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    private static class PayErrorHandler extends BaseWebViewClient {
        private boolean wechat;

        PayErrorHandler(BaseWebActivity activity) {
            super(activity);
        }

        @Override
        protected void onLoadError(Exception e) {
            // The toast asks the user to check that the matching wallet client is installed,
            // chosen by the wechat flag.
            String tip = wechat ? "请检查是否已经安装微信客户端" : "请检查是否已经安装支付宝客户端";
            ToastUtils.showTextWithDuration(tip, Toast.LENGTH_SHORT);
        }

        public void setWechat(boolean wechat) {
            this.wechat = wechat;
        }
    }

    private static class PayBridge extends BaseBridge<WebPayActivity> {

        PayBridge(WebPayActivity activity) {
            super(activity);
        }

        @JavascriptInterface
        public void payResult(String tradeNo) {
            Log.e("WebPayBridge", "out_trade_no: "+ tradeNo);
            // Returns without storing when the host activity is reported unavailable.
            if (isHostUnavailable()) return;
            getHost().setOutTradeNo(tradeNo);
        }
    }
}
