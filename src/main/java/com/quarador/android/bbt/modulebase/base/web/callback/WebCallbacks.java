/*
 * Callback contracts: ActivityCallback for finishing, reloading and starting activities, and
 * WebViewCallback for page load events.
 */
package com.quarador.android.bbt.modulebase.base.web.callback;

import android.content.Intent;

public interface WebCallbacks {

    interface ActivityCallback {

        void onFinish();

        void onReload();

        void onStartActivity(Intent intent);
    }

    interface WebViewCallback {

        void onPageFinished();

        void onTitleReceived(String title);

        void onProgress(int progress, int maxProgress);
    }
}
