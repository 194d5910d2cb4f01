/*
 * Gives script a forbidSwipeBack method that accepts a flag and a callback but never calls back.
 */
package com.solmera.app.module;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class SwipeBack extends WXModule {

    @JSMethod(uiThread = true)
    public void forbidSwipeBack(boolean forbidSwipeBack, JSCallback callback) {
        // Intentionally does nothing.
    }

}
