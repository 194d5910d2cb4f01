// Stand-in for the Weex SDK's WXSDKEngine (the Weex engine is not rebuilt): it keeps the module registry,
// name to class, and makes the module of a registered name bound to a page's instance. It runs no JavaScript.
package com.taobao.weex;

import android.app.Application;

import com.taobao.weex.common.WXException;
import com.taobao.weex.common.WXModule;

import java.util.HashMap;
import java.util.Map;

public class WXSDKEngine {

    private static final Map<String, Class<? extends WXModule>> modules = new HashMap<>();
    private static Application application;

    /**
     * This stub only stores the Application, whereas Weex's init also starts its JavaScript
     * framework.
     */
    public static void init(Application app) {
        application = app;
    }

    static boolean isInitialized() {
        return application != null;
    }

    public static void registerModule(String moduleName, Class<? extends WXModule> moduleClass) throws WXException {
        if (moduleName == null || moduleName.isEmpty() || moduleClass == null) {
            throw new WXException("Invalid module: " + moduleName);
        }
        modules.put(moduleName, moduleClass);
    }

    static WXModule createModule(String moduleName, WXSDKInstance instance) throws WXException {
        Class<? extends WXModule> moduleClass = modules.get(moduleName);
        if (moduleClass == null) {
            throw new WXException("Module not registered: " + moduleName);
        }
        try {
            WXModule module = moduleClass.newInstance();
            module.mWXSDKInstance = instance;
            return module;
        } catch (Exception e) {
            throw new WXException("Cannot create module " + moduleName + ": " + e);
        }
    }
}
