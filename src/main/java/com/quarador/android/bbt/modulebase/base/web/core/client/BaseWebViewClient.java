package com.quarador.android.bbt.modulebase.base.web.core.client;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.callback.WebCallbacks;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.ref.WeakReference;

public class BaseWebViewClient extends WebViewClient {

    private final Handler handler;
    private WeakReference<WebCallbacks.ActivityCallback> listenerRef;

    /**
     * Written by the error and page-start callbacks and read later inside the task posted by
     * onPageFinished; it describes only the page most recently started.
     */
    private boolean pageError;

    public BaseWebViewClient(BaseWebActivity host) {
        this.setListener(host);
        handler = host.getMainHandler();
    }

    // 返回true表示忽略该错误;
    private boolean isLoadError(WebView webView, String url, int errorCode) {
        // A true result means the error is ignored and the flag stays clear.
        boolean ignore = false;
        String startUrl = webView.getOriginalUrl();

        // 出错的不是当前页面
        if (startUrl != null && !TextUtils.equals(url, webView.getUrl()) && !TextUtils.equals(url, startUrl)) {
            ignore = true;
        }
        // With a null URL, only code -12 is kept; code -1 is ignored whatever the URL.
        if (url == null && errorCode != -12)
            ignore = true;
        if (errorCode == -1)
            ignore = true;

        return ignore;
    }

    // 非http(s)链接交给外部处理;
    private boolean handleIntentUrl(String url) {
        // Any other scheme is treated as handled: the method returns true even if no listener is
        // attached or starting the activity throws, so the WebView never tries to load it.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            WebCallbacks.ActivityCallback activityCallback = getListener();
            if (activityCallback != null) {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                try {
                    activityCallback.onStartActivity(intent);
                } catch (Exception e) {
                    // A failed launch, for example when no activity can handle the scheme, is
                    // reported through onLoadError before it is logged.
                    onLoadError(e);
                    Logger.logException(e);
                }
            }
            return true;
        }
        return false;
    }

    // 设置监听者;
    public void setListener(WebCallbacks.ActivityCallback listener) {
        listenerRef = new WeakReference<WebCallbacks.ActivityCallback>(listener);
    }

    /**
     * 页面加载错误;
     */
    protected void onLoadError(Exception e) {
        // 重写
    }

    // 这种情况都认为是不可用的
    protected final boolean isHostGone() {
        // Checks only that a handler exists and that the listener is still referenced; it does not
        // check whether the activity is finishing.
        return handler == null || getListener() == null;
    }

    // 获取监听者;
    protected final WebCallbacks.ActivityCallback getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (isHostGone())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                WebCallbacks.ActivityCallback activityCallback = getListener();
                if (activityCallback != null) {
                    // 加载出错
                    if (pageError) {
                        activityCallback.onFinish();
                    } else {
                        activityCallback.onReload();
                    }
                }
            }
        });
    }

    /**
     * Clears the error flag for each new page, but only while the host is present; if the host is
     * gone, the flag keeps its old value.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (isHostGone())
            return;

        // 打开一个新页面;
        pageError = false;
    }

    // >=API23 deprecated;
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Called on releases before API 23; both overloads share isLoadError, so filtering is the
        // same on every release.
        super.onReceivedError(view, errorCode, description, failingUrl);
        if (isLoadError(view, failingUrl, errorCode)) {
            return;
        }
        // 标记页面加载出错
        pageError = true;
        Logger.error("BaseWebViewClient", "onReceivedError 6.0之前");
    }

    @RequiresApi(api = 23)
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        int errorCode = error.getErrorCode();
        // The request URL is compared as a string against the WebView's current and original URLs.
        if (isLoadError(view, request.getUrl().toString(), errorCode)) {
            return;
        }
        // 标记页面加载出错
        pageError = true;
        Logger.error("BaseWebViewClient", "onReceivedError 6.0以后");
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler errorHandler, SslError sslError) {
        if (errorHandler != null) {
            // Every SSL error cancels the request, so a page with a certificate problem does not
            // load.
            errorHandler.cancel();
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        return super.shouldInterceptRequest(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // 是否打开第三方交互应用程序;
        if (handleIntentUrl(url))
            return true;

        WebView.HitTestResult hitTestResult = webView.getHitTestResult();
        // When the touch target is unknown (no hit test result), the URL is loaded directly in
        // this WebView and the call reports it as handled.
        if (!TextUtils.isEmpty(url) && hitTestResult == null) {
            webView.loadUrl(url);
            Logger.error("BaseWebViewClient", "HitTestResult");
            return true;
        }

        // 默认其它的scheme不拦截
        return super.shouldOverrideUrlLoading(webView, url);
    }
}
