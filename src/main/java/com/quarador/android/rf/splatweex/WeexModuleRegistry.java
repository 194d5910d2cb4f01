/*
 * Registers the app's native Weex modules with WXSDKEngine under the names Weex pages use to call
 * them. The registered name is the first argument and need not match the class: UserModule, for
 * example, is exposed as "BYUserModule". Pages can only call a module once its name has been
 * registered.
 */
package com.quarador.android.rf.splatweex;

import com.quarador.android.rf.splatweex.module.BYLogModule;
import com.quarador.android.rf.splatweex.module.BYPayModule;
import com.quarador.android.rf.splatweex.module.BYStudyModule;
import com.quarador.android.rf.splatweex.module.BYUtilModule;
import com.quarador.android.rf.splatweex.module.BYWebModule;
import com.quarador.android.rf.splatweex.module.DownloadModule;
import com.quarador.android.rf.splatweex.module.SPlatModule;
import com.quarador.android.rf.splatweex.module.ScreenModule;
import com.quarador.android.rf.splatweex.module.StackModule;
import com.quarador.android.rf.splatweex.module.StudyClockIn;
import com.quarador.android.rf.splatweex.module.UserModule;
import com.quarador.android.rf.splatweex.module.WebViewModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;

public class WeexModuleRegistry {

    public static void registerModules() {
        // All calls share one try block, so a WXException from any registration skips the ones
        // after it and is only printed.
        try {
            WXSDKEngine.registerModule("BYUtilModule", BYUtilModule.class);
            WXSDKEngine.registerModule("BYUserModule", UserModule.class);
            WXSDKEngine.registerModule("BYLogModule", BYLogModule.class);
            WXSDKEngine.registerModule("BYPayModule", BYPayModule.class);
            WXSDKEngine.registerModule("BYStudyModule", BYStudyModule.class);
            WXSDKEngine.registerModule("StackModule", StackModule.class);
            WXSDKEngine.registerModule("SPlatModule", SPlatModule.class);
            WXSDKEngine.registerModule("DownloadModule",DownloadModule.class);
            WXSDKEngine.registerModule("WebViewModule", WebViewModule.class);
            WXSDKEngine.registerModule("BYWebModule", BYWebModule.class);
            WXSDKEngine.registerModule("ScreenModule", ScreenModule.class);
            WXSDKEngine.registerModule("StudyClockIn", StudyClockIn.class);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

}
