/*
 * WebView subclass that makes itself safer to use across platform versions. Its constructor
 * registers it as its own download listener, removes some built-in JavaScript interfaces on API 11
 * to 16, and turns the accessibility state off on API 17. Overrides catch and log errors from
 * loading URLs and from over-scroll setup. onScrollChanged sorts each scroll into bottom, top or
 * middle and passes it to the optional listener.
 */
package com.quarador.android.bbt.modulebase.base.web.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.Log;
import android.view.accessibility.AccessibilityManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;

import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.lang.reflect.Method;

public final class BbWebView extends WebView implements DownloadListener {


    private OnScrollChangedListener scrollListener;

    public interface OnScrollChangedListener {
        void onScrolling(int l, int t, int oldl, int oldt);

        void onScrollTop(int l, int t, int oldl, int oldt);

        void onScrollBottom(int l, int t, int oldl, int oldt);
    }

    public BbWebView(Context context) {
        this(context, null);
    }

    public BbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Downloads are handed to onDownloadStart, which opens the URL in another app.
        setDownloadListener(this);

        applyVersionWorkarounds();

        resetAccessibilityState(context.getApplicationContext());


    }

    private void applyVersionWorkarounds() {
        // Continues only on API levels 11 through 16; from JELLY_BEAN_MR1 on, and below HONEYCOMB,
        // nothing is removed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return;
        }

        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");
    }

    /**
     * On Android 4.2, turns the accessibility manager's state off through reflection when it is enabled.
     */
    private void resetAccessibilityState(Context context) {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1 && context != null) {
            try {
                AccessibilityManager accessibilityManager;
                accessibilityManager = (AccessibilityManager) context
                        .getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!accessibilityManager.isEnabled())
                    return;

                Method setStateMethod = accessibilityManager.getClass().getDeclaredMethod("setState",
                        new Class<?>[]{Integer.TYPE});
                setStateMethod.setAccessible(true);
                // Calls the private setState(int) method with 0; any failure in the lookup or the
                // call is logged and the constructor goes on.
                setStateMethod.invoke(accessibilityManager, new Object[]{0});
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void addJavascriptInterface(Object object, String name) {
        super.addJavascriptInterface(object, name);
    }

    @Override
    public boolean isPrivateBrowsingEnabled() {
        // On API 15, a null settings object yields false instead of calling through.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && getSettings() == null)
            return false;

        return super.isPrivateBrowsingEnabled();
    }

    @Override
    public void loadUrl(String url) {
        // A NullPointerException from the platform load is logged, so the caller never sees it.
        try {
            super.loadUrl(url);
        }
        catch (NullPointerException npe) {
            Logger.logException(npe);
        }
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimeType,
                                long contentLength) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the intent start from a context that is not an activity; a missing handler
        // app is logged.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (getContext() != null) {
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void removeJavascriptInterface(@NonNull String name) {
        super.removeJavascriptInterface(name);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (null != scrollListener) {
            // Bottom is tested first and allows less than one pixel of difference: contentHeight
            // 1000 at scale 2 is 2000, and height 800 plus scrollY 1200 is also 2000, so this
            // counts as bottom. A page no taller than the view (400 at scale 2, height 800,
            // scrollY 0) is reported as bottom, not top.
            if (Math.abs(getContentHeight() * getScale() - (getHeight() + getScrollY())) < 1) {
                // 已经处于底端
                scrollListener.onScrollBottom(l, t, oldl, oldt);
            } else if (getScrollY() == 0) {
                //顶端

                scrollListener.onScrollTop(l, t, oldl, oldt);
            } else {
                scrollListener.onScrolling(l, t, oldl, oldt);
            }
        }

    }

    public void setOnScrollChangedCallback(OnScrollChangedListener onScrollChangedCallback) {
        this.scrollListener = onScrollChangedCallback;
    }

    /**
     * Matched as substrings of the whole stack trace, so a match in a nested cause also counts.
     */
    private static final String[] knownErrors = {
            "android.content.pm.PackageManager$NameNotFoundException",
            "java.lang.RuntimeException: Cannot load WebView",
            "android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed"
    };

    /**
     * Swallows failures caused by a missing or unloadable WebView provider and by
     * {@link NoClassDefFoundError}; anything else is rethrown.
     */
    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable t) {
            if (t.getCause() == null) {
                t.toString();
            } else {
                t.getCause().toString();
            }
            // The full trace text includes the cause chain, which the substring checks below rely
            // on.
            String strThrowable = Log.getStackTraceString(t);
            for (String error : knownErrors) {
                if (strThrowable.contains(error)) {
                    t.printStackTrace();
                    return;
                }
            }

            if(t instanceof NoClassDefFoundError) {
                t.printStackTrace();
                return;
            }
            // Rethrowing a Throwable compiles with no throws clause because the try block can only
            // throw unchecked exceptions and t is never reassigned.
            throw t;
        }
    }
}
