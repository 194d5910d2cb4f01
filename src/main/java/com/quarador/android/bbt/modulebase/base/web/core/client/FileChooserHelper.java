/*
 * Connects WebView file chooser requests to the system picker and hands the chosen files back.
 * openFileChooser stores the page's multi-file callback and starts the picker with request code
 * 21. The host activity must forward its activity result to onFileChooserResult, which delivers
 * the parsed result to the callback that matches the request code. At most one callback of each
 * kind is pending, and each path that abandons one goes through clearCallbacks, which gives it
 * null so the page's chooser request completes.
 */
package com.quarador.android.bbt.modulebase.base.web.core.client;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.quarador.android.bbt.modulebase.base.BaseWebActivity;
import com.quarador.android.bbt.modulebase.base.guard.JumpGuard;

import java.lang.ref.WeakReference;

/**
 * des: 打开文件选择器的帮助类；
 */
@SuppressWarnings("all")
public class FileChooserHelper<T extends BaseWebActivity> {

    private final WeakReference<T> hostRef;
    private final Handler handler;

    /**
     * Served by request code 20 in onFileChooserResult.
     */
    private ValueCallback<Uri> singleFileCallback;
    private ValueCallback<Uri[]> multiFileCallback;

    public FileChooserHelper(T host) {
        this.hostRef = new WeakReference<T>(host);
        handler = host.getMainHandler();
    }

    public final T getHost() {
        return hostRef.get();
    }

    @RequiresApi(api = 21)
    final void openFileChooser(ValueCallback<Uri[]> callback, WebChromeClient.FileChooserParams params) {
        if (isHostUnavailable())
            return;
        // 先释放之前未完成的回调
        clearCallbacks();

        // Any older pending callback has just received null, so only this one is live.
        this.multiFileCallback = callback;

        // 启动系统文件选择器
        try {
            Intent intent = params.createIntent();
            // Request code 21 must match the branch in onFileChooserResult that reads
            // multiFileCallback.
            getHost().startActivityForResult(intent, 21);
        } catch (Exception e) {
            // If the intent cannot be created or no picker activity exists, the callback just
            // stored receives null at once.
            clearCallbacks();
            // 忽略
            JumpGuard.ignoreException(e);
        }
    }

    protected boolean handleOtherResult(int requestCode, int resultCode, Intent data) {
        // 重写去处理其他回调结果
        return false;
    }

    public void reset() {
        clearCallbacks();
    }

    /**
     * 文件选择器的启动回调；
     */
    @RequiresApi(api = 21)
    public final void onFileChooserResult(int requestCode, int resultCode, Intent intent) {
        if (isHostUnavailable())
            return;
        // 只要回调过来，但是data == null，就认为不对
        if (intent == null) {
            // Whatever the result code, a null intent settles every pending callback with null.
            clearCallbacks();
            return;
        }

        if (requestCode == 20) { // openFileChooser
            if (singleFileCallback != null) {
                singleFileCallback.onReceiveValue(resultCode == Activity.RESULT_OK ? intent.getData() : null);
                singleFileCallback = null;
            }

        } else if (requestCode == 21) { // onShowFileChooser
            if (multiFileCallback != null) {
                // parseResult turns a RESULT_OK intent into the selected URIs and gives null for
                // other result codes.
                multiFileCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                multiFileCallback = null;
            }

        } else {
            // 其他情况
            if (!handleOtherResult(requestCode, resultCode, intent)) {
                // Request codes that the subclass does not claim release both callbacks, so a
                // stray result cannot leave one pending.
                clearCallbacks();
            }
        }
    }

    protected final boolean isHostUnavailable() {
        if (handler == null)
            return true;
        Activity activity = getHost();
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
                ? (activity == null || activity.isFinishing() || activity.isDestroyed())
                : (activity == null || activity.isFinishing());
    }

    protected final void clearCallbacks() {
        if (singleFileCallback != null) {
            singleFileCallback.onReceiveValue(null);
            singleFileCallback = null;
        }

        if (multiFileCallback != null) {
            multiFileCallback.onReceiveValue(null);
            multiFileCallback = null;
        }
    }
}
