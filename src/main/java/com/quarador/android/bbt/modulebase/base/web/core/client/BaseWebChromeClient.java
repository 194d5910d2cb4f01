/*
 * Handles browser-level events from the WebView for a BaseWebActivity host: script alert and
 * confirm dialogs, console output, load progress, page titles and file chooser requests. Each
 * event checks that the host is still alive, then posts its work to the host's main-thread
 * handler. The host and the listener are read through weak references when that work runs, so a
 * finished activity is not kept in memory. Dialog buttons settle alert and confirm results, titles
 * and progress go to the host as its WebViewCallback, and file chooser requests go to the host's
 * FileChooserHelper.
 */
package com.quarador.android.bbt.modulebase.base.web.core.client;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.web.callback.WebCallbacks;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogBuilder;
import com.quarador.android.bbt.modulebase.dialog.builder.DialogCallbacks;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.ref.WeakReference;

public class BaseWebChromeClient<T extends BaseWebActivity> extends WebChromeClient {

    private final WeakReference<T> hostRef;
    private final Handler handler;
    /**
     * The constructor registers the host itself as the listener, so progress and title events go
     * back to the same activity.
     */
    private WeakReference<WebCallbacks.WebViewCallback> listenerRef;

    public BaseWebChromeClient(T host) {
        this.handler = host.getMainHandler();
        this.hostRef = new WeakReference<T>(host);
        setListener(host);
    }

    // 设置监听者;
    private void setListener(WebCallbacks.WebViewCallback listener) {
        listenerRef = new WeakReference<WebCallbacks.WebViewCallback>(listener);
    }

    // 非法的url;
    private boolean isInvalidUrl(String url) {
        // Empty and about:blank titles count as valid, so they reach the listener as an empty
        // string.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if ("about:blank".equalsIgnoreCase(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        // 解析后的uri是null
        if (uri == null) {
            Logger.error("BaseWebChromeClient", "uri = null");
            return true;
        }
        String scheme = uri.getScheme();
        uri.getPath();
        // Returns true only when the text has no scheme; for example, "Home page" gives true,
        // while text that starts with a scheme such as http: gives false.
        return TextUtils.isEmpty(scheme);
    }

    // 获取监听者
    private WebCallbacks.WebViewCallback getListener() {
        return listenerRef != null ? listenerRef.get() : null;
    }

    /**
     * Single-button dialog; pressing the button confirms the JsResult, which releases the page
     * script waiting on alert().
     */
    protected final void showAlert(String message, final JsResult jsResult) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setShowLeftButton(false);
        builder.setShowRightButton(true);
        builder.setRightButtonText("确定");
        builder.setConfirmListener(new DialogCallbacks.ConfirmListener() {
            @Override
            public void onConfirm() {
                if (jsResult != null)
                    jsResult.confirm();
            }
        });
        builder.build(getHost()).show();
    }

    protected final boolean isHostUnavailable() {
        if (handler == null)
            return true;
        T host = getHost();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? (host == null || host.isFinishing() || host.isDestroyed())
                : (host == null || host.isFinishing());
    }

    protected final T getHost() {
        return hostRef != null ? hostRef.get() : null;
    }

    /**
     * Two-button dialog that maps the left button to cancel and the right button to confirm, so
     * the page's confirm() call returns false or true.
     */
    protected final void showConfirm(String message, final JsResult jsResult) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle("温馨提示");
        builder.setMessage(message);
        builder.setShowLeftButton(true);
        builder.setLeftButtonText("取消");
        builder.setShowRightButton(true);
        builder.setRightButtonText("确定");
        builder.setButtonListener(new DialogCallbacks.ButtonListener() {
            @Override
            public void onLeft() {
                if (jsResult != null)
                    jsResult.cancel();
            }

            @Override
            public void onRight() {
                if (jsResult != null)
                    jsResult.confirm();
            }
        });
        builder.build(getHost()).show();
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (consoleMessage != null) {
            Logger.error("BaseWebChromeClient", consoleMessage.messageLevel().name() +
                    " : " + consoleMessage.message());
        }
        // Logs every console line at error level, prefixed with its level name, then lets the
        // default handling run.
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onJsAlert(WebView view, String url, final String message, final JsResult result) {
        if (isHostUnavailable())
            return true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                showAlert(message, result);
            }
        });
        // Returning true tells the WebView that the app shows the dialog itself, so the page stays
        // blocked until showAlert's button settles the JsResult.
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, final String message, final JsResult result) {
        if (isHostUnavailable())
            return true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                showConfirm(message, result);
            }
        });
        // As with alerts, true means the app supplies the dialog, and showConfirm's buttons settle
        // the JsResult.
        return true;
    }

    @Override
    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        // Prompts are left to the default WebView handling.
        return super.onJsPrompt(view, url, message, defaultValue, result);
    }

    @Override
    public void onProgressChanged(WebView view, final int newProgress) {
        if (isHostUnavailable())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                // The scaled value runs ahead of the raw one: 50 becomes 55, 91 becomes 100 and
                // 100 becomes 110, because the cast truncates; the listener receives both the raw
                // and the scaled value.
                double ratio = 1.1d;
                // 设置1个放大比率
                int progress = (int) (ratio * newProgress);
                WebCallbacks.WebViewCallback webViewCallback = getListener();
                if (webViewCallback != null) {
                    webViewCallback.onProgress(newProgress, progress);
                }
            }
        });
    }

    // 动态加载页面时title发生变化;
    @Override
    public final void onReceivedTitle(WebView view, final String title) {
        Logger.error("BaseWebChromeClient", "title: " + title);
        if (isHostUnavailable())
            return;

        handler.post(new Runnable() {
            @Override
            public void run() {
                WebCallbacks.WebViewCallback webViewCallback = getListener();
                // A title that contains the error text marks the page as failed.
                if (title.contains("网页无法打开")) {
                    if (webViewCallback != null) {
                        webViewCallback.onPageFinished();
                    }

                } else {
                    if (webViewCallback != null) {
                        // Only text without a scheme is shown as the title; a title that parses
                        // with a scheme, such as a bare page address, is replaced by an empty
                        // string.
                        webViewCallback.onTitleReceived(isInvalidUrl(title) ? title : "");
                    }
                }
            }
        });
    }

    // Android5.0
    @Override
    public final boolean onShowFileChooser(
            final WebView webView, final ValueCallback<Uri[]> filePathCallback, final WebChromeClient.FileChooserParams fileChooserParams) {
        if (isHostUnavailable())
            return true;
        // Posted so that the picker is launched from the main thread, using the helper that the
        // host owns.
        handler.post(new Runnable() {
            @Override
            public void run() {
                T host = hostRef.get();
                if (host != null) {
                    FileChooserHelper helper = host.getWebHelper();
                    if (helper != null) {
                        // 打开文件选择界面
                        helper.openFileChooser(filePathCallback, fileChooserParams);
                    }
                }
            }
        });
        // True tells the WebView that the app takes ownership of filePathCallback;
        // FileChooserHelper later delivers the result, or null, through it.
        return true;
    }
}
