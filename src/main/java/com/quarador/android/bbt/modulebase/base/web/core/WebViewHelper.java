package com.quarador.android.bbt.modulebase.base.web.core;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.util.app.PackageUtils;

public class WebViewHelper {

    /**
     * 通用配置
     */

    public static WebSettings configure(BbWebView webView) {
        // Turns on JavaScript, DOM storage, app cache and database storage, and on LOLLIPOP and
        // later blocks insecure scripts in secure pages while still loading their images and media.
        WebSettings webSettings = webView.getSettings();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setTextZoom(100);

        // Enable caching.
        String cacheDirPath = AppContextHolder.getContext().getFilesDir().getAbsolutePath() + "/cache/";
        webSettings.setAppCacheEnabled(true);
        webSettings.setAppCachePath(cacheDirPath);
        // The size limit is set only below API 18.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2)
        webSettings.setAppCacheMaxSize(1024 * 1024 * 10); // 10MB

        // Enable Database storage API.
        webSettings.setDatabaseEnabled(true);
        webSettings.setDatabasePath(cacheDirPath);

        // Enable file access.
        webSettings.setAllowFileAccess(true);

        // Disable remember password.
        webSettings.setSavePassword(false);

        // Set a custom User Agent.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "bb/" + PackageUtils.getPackageName());
        // Load images automatically in webpage.
        webSettings.setLoadsImagesAutomatically(true);

        //Set default charset to UTF-8
        webSettings.setDefaultTextEncodingName("utf-8");


        return webSettings;
    }


    /**
     * Detaches and destroys the web view and releases its drawing cache and background.
     **/

    public static void destroyWebView(BbWebView webView) {
        // Removal from the parent comes before destroy.
        if (webView == null) return;

        ViewParent parent = webView.getParent();

        if (parent != null)

            ((ViewGroup) parent).removeView(webView);
        webView.stopLoading();

        webView.clearMatches();

        //Disable Javascript.
        webView.getSettings().setJavaScriptEnabled(false);
        // The "bb" interface is removed explicitly before the clients are cleared and the view
        // destroyed.
        webView.removeJavascriptInterface("bb");

        webView.clearHistory();
        webView.clearSslPreferences();
        webView.clearView();

        //Clear views.
        webView.removeAllViews();
        webView.setWebViewClient(null);
        webView.setWebChromeClient(null);

        //Destroy.
        webView.destroy();

        // The drawing cache and background are released after destroy.
        Bitmap drawingCache = webView.getDrawingCache();
        if (drawingCache != null && !drawingCache.isRecycled()) {
            drawingCache.recycle();
        }

        Drawable background = webView.getBackground();
        if (background != null) {
            webView.setBackground(null);
            background.setCallback(null);
        }
    }


}
