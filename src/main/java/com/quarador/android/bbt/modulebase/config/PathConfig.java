/*
 * Static paths; cacheDir reads AppContextHolder at class load, so this class must not be touched
 * before setContext has run.
 */
package com.quarador.android.bbt.modulebase.config;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;

/**
 * Paths of the app: the FileProvider authority declared in the manifest, and the directory that
 * downloads such as the live plugin APK go to.
 */
public class PathConfig {
    public static String fileProviderAuthority = "com.quarador.android.rf.fileprovider";

    public static String cacheDir = AppContextHolder.getContext().getCacheDir().getAbsolutePath();
}
