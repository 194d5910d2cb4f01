/*
 * Reports whether a package is installed by asking the package manager for its application info. A
 * thrown lookup failure means the package is absent.
 */
package com.quarador.android.bbt.modulebase.util.app;

import android.content.Context;
import android.text.TextUtils;

/**
 * App安装状态检测
 */
@Deprecated
public class PackageChecker {
    public static boolean isInstalled(Context context, String packageName) {
        // A null context or a null or empty name answers false without querying.
        if (context == null || TextUtils.isEmpty(packageName)) return false;
        final Context application = context.getApplicationContext();
        try {
            application.getPackageManager().getApplicationInfo(packageName, 0x2000);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // The single-argument form answers false when no application context is held.
        final Context context = ResourceUtils.getContext();
        return context != null && isInstalled(context, packageName);
    }
}
