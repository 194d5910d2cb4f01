/*
 * Called with the Application. init starts the Weex engine and registers each listed module under
 * its simple class name, the name a page requires it by. configure stores the bundle load type
 * that QuaradorWeexActivity reads on every render. destroy empties the page list but finishes no
 * page.
 */
package com.solmera.app.support;

import android.app.Application;

import com.quarador.android.util.PreferenceUtils;
import com.solmera.app.manager.ActivityHolder;
import com.solmera.app.module.DateModule;
import com.solmera.app.module.DialogModule;
import com.solmera.app.module.FileUploadDownloadMoudle;
import com.solmera.app.module.ImageModule;
import com.solmera.app.module.QuaradorLogModule;
import com.solmera.app.module.SPModule;
import com.solmera.app.module.SwipeBack;
import com.solmera.app.module.UtilModule;
import com.solmera.app.module.VideoModule;
import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.Arrays;
import java.util.List;

/**
 * Starts the Weex engine for the application and registers this library's modules under their
 * class names.
 */
public class WeexHelper {

    private static final List<Class<? extends WXModule>> MODULES = Arrays.asList(UtilModule.class,
            DialogModule.class, DateModule.class, ImageModule.class, QuaradorLogModule.class, SPModule.class,
            SwipeBack.class, VideoModule.class, FileUploadDownloadMoudle.class);

    /**
     * Kept by init for configure, so configure must come after init.
     */
    private Application application;

    public void init(Application application) {
        this.application = application;
        WXSDKEngine.init(application);
        // One try surrounds the whole loop, so a WXException from one registration skips every
        // module after it.
        try {
            for (Class<? extends WXModule> module : MODULES) {
                // For example, DateModule is registered as "DateModule".
                WXSDKEngine.registerModule(module.getSimpleName(), module);
            }
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets how pages load their bundle ("loadUrlTypeKey"): 1 by URL, 2 from the unpacked bundle.
     */
    public void configure(int loadUrlType) {
        PreferenceUtils.putInt(application, "loadUrlTypeKey", loadUrlType);
    }

    /**
     * Forgets the open pages.
     */
    public void destroy() {
        ActivityHolder.activities.clear();
    }
}
