/*
 * Exposes two JavaScript-callable methods to the page shown by LiveActivity. The WebView calls
 * these on its own thread, so each one posts its work through getHandler() instead of calling the
 * activity on the calling thread.
 */
package com.quarador.android.bbt.modulemedia.thirdparty.live;

import android.webkit.JavascriptInterface;

import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;

public final class JsBridge extends BaseBridge<LiveActivity> {
    public JsBridge(LiveActivity host) {
        super(host);
    }

    @Override
    public String getBridgeName() {
        return "Study";
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void toLive(final String loadPath) {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getHost().openLiveCourse(loadPath);
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public void updateCoursePraxis() {
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                getHost().sendStudyPassMessage();
            }
        });
    }
}
