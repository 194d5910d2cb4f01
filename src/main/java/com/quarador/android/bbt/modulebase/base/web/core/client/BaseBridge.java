/*
 * Exposes native actions to page scripts through methods the WebView can call by name. Each method
 * first checks that the host activity is still alive, then posts its work to the host's
 * main-thread handler. The host is held weakly, so every posted task fetches it again and skips
 * the work if it has been collected. Results go back to the page by calling named JavaScript
 * functions through WebScripts. The WeChat pay path creates a BridgeHelper on first use, and
 * destory must be called when the page goes away so that its broadcast receiver is unregistered.
 */
package com.quarador.android.bbt.modulebase.base.web.core.client;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.script.WebScripts;
import com.quarador.android.bbt.modulebase.dialog.dialogcomment.CommentDialog;
import com.quarador.android.bbt.modulebase.dialog.dialogcomment.CommentDialogBuilder;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.quarador.android.bbt.modulebase.util.app.PackageUtils;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.quarador.android.bbt.modulebase.userdata.WxPayParams;

import java.lang.ref.WeakReference;

/**
 * des: Js桥接类；
 */
@SuppressWarnings("all")
public class BaseBridge<T extends BaseWebActivity> {

    /**
     * Main-thread handler taken from the host once, at construction; a null value makes every
     * bridge call a no-op through isHostUnavailable.
     */
    private final Handler handler;
    /**
     * Weak, so the bridge, which the WebView keeps alive, does not hold the activity in memory.
     */
    private final WeakReference<T> hostRef;

    /**
     * Created on the first goWxAppPay call and only touched inside posted tasks, so it is built
     * and read on the main thread.
     */
    private BridgeHelper bridgeHelper;

    /**
     * Guards destory so that a second call does not unregister the receiver again.
     */
    private boolean destroyed;

    public BaseBridge(T host) {
        hostRef = new WeakReference<T>(host);
        handler = host.getMainHandler();
    }

    /**
     * 返回注入js接口时使用的桥接名称；
     */
    public String getBridgeName() {
        return "bb";
    }

    protected final Handler getHandler() {
        return handler;
    }

    /**
     * 获取主机；
     */
    protected final T getHost() {
        return hostRef != null ? hostRef.get() : null;
    }

    /**
     * 主机已结束或已销毁时认为不可用；
     * 获取不到Handler引用，也认为主机不可用;
     */
    protected final boolean isHostUnavailable() {
        if (handler == null)
            return true;
        Activity activity = getHost();
        // Activity.isDestroyed exists only from API 17, so older releases can check only
        // isFinishing.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? (activity == null || activity.isFinishing() || activity.isDestroyed())
                : (activity == null || activity.isFinishing());
    }

    /**
     * js接口，获取手机设备信息，无参数，无返回；
     */
    @JavascriptInterface
    public final void getDeviceInfor() {
        if (isHostUnavailable())
            return;

        // Methods marked for JavaScript are invoked on a WebView background thread, so work that
        // touches the WebView is posted to the main handler.
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                // GA
                String deviceInfo = PackageUtils.getPackageName();
                T host = getHost();
                if (host != null) {
                    try {
                        WebScripts.callFunctionWithCallback(host.getWebView(), "setDeviceInfoForGA", deviceInfo, null);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        });
    }

    /**
     * 微信支付；
     * js接口，开启微信支付，无返回；
     */
    @JavascriptInterface
    public void goWxAppPay(final String params) {
        if (isHostUnavailable())
            return;
        if (TextUtils.isEmpty(params)) {
            Logger.error("BaseBridge", "goWxAppPay: params == null");
            return;
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Malformed JSON, or any failure inside the helper, is caught and logged so
                    // the posted task does not crash the main thread.
                    WxPayParams payParams = (WxPayParams) JsonUtils.fromJson(params, new TypeToken<WxPayParams>() {
                    }.getType());
                    if (bridgeHelper == null)
                        bridgeHelper = new BridgeHelper<T>(getHost());
                    bridgeHelper.onWxPayResult(payParams);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    /**
     * js接口
     * 设置标题
     */
    @Deprecated
    @JavascriptInterface
    public final void setTitle(String title) {
    }

    /**
     * js接口
     * 分享参数
     */
    @JavascriptInterface
    public final void shareParams(String title, String desc, String url, String imgUrl) {
    }

    /**
     * js接口
     * 显示一个评论框
     */
    @JavascriptInterface
    public final void showCommentBox() {
        if (isHostUnavailable())
            return;

        getHandler().post(new Runnable() {
            @Override
            public void run() {
                new CommentDialogBuilder().setListener(new CommentDialog.OnCommentSubmitListener() {
                    @Override
                    public void onSubmit(String comment) {
                        // Empty submissions are dropped; a non-empty comment is passed to the
                        // page's commitAnswer function.
                        if (!TextUtils.isEmpty(comment)) {
                            BaseWebActivity activity = getHost();
                            if (activity != null) {
                                WebScripts.callFunctionWithCallback(activity.getWebView(), "commitAnswer", comment, null);
                            }
                        }
                    }
                }).build(getHost()).show();
            }
        });
    }

    /**
     * js接口，finish当前页面;
     */
    @JavascriptInterface
    public final void finishWindow() {
        if (isHostUnavailable())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                T host = getHost();
                if (host != null)
                    host.finish();
            }
        });
    }

    /**
     * 显示H5的提示信息;
     *
     * @param msg 提示信息;
     */
    @JavascriptInterface
    public final void showHintMsg(final String msg) {
        if (isHostUnavailable())
            return;
        // Empty or null messages are dropped before posting, so no blank toast appears.
        if (TextUtils.isEmpty(msg))
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showText(msg);
            }
        });
    }

    /**
     * 这个方法用来获取H5返回的学分数据；
     *
     * @param result 学分类型（1:表示学分）；
     * @param total  获取的学分总数；
     * @param obj    其它属性；
     */
    protected void onIntegralResult(String result, String total, String obj) {
        // 默认不做处理
    }

    /**
     * 获取H5返回的学分数据；
     */
    @JavascriptInterface
    public final void aboutIntegral(final String result, final String total, final String obj) {
        if (isHostUnavailable())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Only result type "1" is forwarded to onIntegralResult; for example, a call with
                // "2", "30", "{}" is discarded.
                if ("1".equals(result)) {
                    onIntegralResult(result, total, obj);
                }
            }
        });
    }

    public void destory() {
        if (!destroyed) {
            // Only a helper created by goWxAppPay holds a receiver; when pay was never used there
            // is nothing to release.
            if (bridgeHelper != null)
                bridgeHelper.unregisterReceiver();
            destroyed = true;
        }
    }
}
