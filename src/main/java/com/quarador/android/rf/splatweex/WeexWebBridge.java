/*
 * Provides the JavaScript bridge for WeexWebActivity, reporting the name "rf", so the page can
 * hand a certificate URL to an external browser. downLoadCert logs the URL and opens it through a
 * chooser of ACTION_VIEW handlers, or shows a toast when no app can handle it.
 */
package com.quarador.android.rf.splatweex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quarador.android.bbt.modulebase.base.web.core.client.BaseBridge;

public class WeexWebBridge extends BaseBridge<WeexWebActivity> {

    boolean destroyed;

    public WeexWebBridge(WeexWebActivity host) {
        super(host);
    }

    /**
     * Returns without doing anything when the host activity is no longer available.
     */
    private void openInBrowser(String url) {
        final Activity activity = getHost();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // Checking for a handler first avoids starting an Intent that no app can handle, which
        // would throw ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            intent.resolveActivity(activity.getPackageManager());
            activity.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(activity.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public String getBridgeName() {
        return "rf";
    }

    /**
     * destroyed is set after the base class teardown.
     */
    @Override
    public void destory() {
        super.destory();
        destroyed = true;
    }

    @JavascriptInterface
    public void downLoadCert(String url) {
        Log.e("WeexWebBridge", "downLoadCert: " + url);
        openInBrowser(url);
    }

}
