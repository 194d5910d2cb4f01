/*
 * Exposes logging to Weex scripts. Each JS method passes its tag and message straight to the
 * shared Logger at a matching level, from verbose and debug up to warn and error, and each is
 * marked to run on the UI thread.
 */
package com.quarador.android.rf.splatweex.module;

import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;

public class BYLogModule extends WXModule {

    @JSMethod(uiThread = true)
    public void d(String str, String msg) {
        Logger.debug(str, msg);
    }

    @JSMethod(uiThread = true)
    public void i(String str, String msg) {
        Logger.info(str, msg);
    }

    @JSMethod(uiThread = true)
    public void v(String str, String msg) {
        Logger.verbose(str, msg);
    }

    @JSMethod(uiThread = true)
    public static void w(String str, String msg) {
        Logger.warn(str, msg);
    }

    @JSMethod(uiThread = true)
    public static void e(String str, String msg) {
        Logger.error(str, msg);
    }
}
