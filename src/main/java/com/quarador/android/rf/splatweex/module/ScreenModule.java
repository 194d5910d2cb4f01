/*
 * Gives Weex pages the screen's longest side and an edge-to-edge window. immersionStatusBar lets
 * the page draw under transparent status and navigation bars on Android 5.0 and up, and requests
 * dark status bar icons on 6.0 and up. Older versions and non-Activity contexts are left
 * unchanged.
 */
package com.quarador.android.rf.splatweex.module;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quarador.android.bbt.modulebase.util.ScreenUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public final class ScreenModule extends WXModule {

    @JSMethod
    public void getRealHeight(JSCallback callback) {
        if (callback != null) {
            // The value from ScreenUtils.getMaxScreenSide is passed on unchanged; a null callback
            // gets nothing.
            callback.invoke(ScreenUtils.getMaxScreenSide());
        }
    }

    @JSMethod
    public void immersionStatusBar() {
        if (!(mWXSDKInstance.getContext() instanceof Activity))
            return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = ((Activity) mWXSDKInstance.getContext()).getWindow();
            // The translucent flags are cleared first, because while they are set the system draws
            // its own tint and the transparent colours set below would not show.
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                            WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            int uiStyle;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // android 6.0及以上版本
                uiStyle = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                // Below 6.0 the light status bar flag does not exist, so only the layout flags are
                // used.
                uiStyle = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            }
            window.getDecorView().setSystemUiVisibility(uiStyle);
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set for setStatusBarColor and
            // setNavigationBarColor to take effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }
}
