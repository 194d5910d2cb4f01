/*
 * Reads this app's package info and version name and checks other packages through one lookup that
 * returns null on failure. It also launches the system installer for an APK file. Overloads
 * without a context use the holder's application context, and those taking a context ask it for
 * its own package name.
 */
package com.quarador.android.bbt.modulebase.util.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.config.PathConfig;
import com.quarador.android.bbt.modulebase.util.log.Logger;

import java.io.File;

/**
 * 1.安装apk文件,检查APP是否已安裝以及获取安装包的信息<br>
 */
public class PackageUtils {
    /**
     * 获取版本名
     */
    public static String getVersionName() {
        return getVersionName(AppContextHolder.getContext());
    }

    public static String getPackageName(Context context) {
        final PackageInfo info = getPackageInfo(context);
        // Returns an empty string rather than null when the lookup fails.
        return (info == null) ? "" : info.packageName;
    }

    /**
     * 安装Apk文件
     *
     * @param file 安装文件的路径
     */
    public static void installApk(Activity context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Before Android N a plain file URI is passed. From N on, exposing a file URI to another
        // app throws for apps targeting N or later, so the file goes through the FileProvider with
        // the configured authority, which must cover the file's location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(AppContextHolder.getContext(), PathConfig.fileProviderAuthority, file);
            // The read grant lets the installer open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // The result arrives in the calling Activity's onActivityResult with request code 100.
        context.startActivityForResult(intent, 100);
    }

    public static void installApk(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because this overload starts the installer from the application context, not from
        // an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uri = Uri.fromFile(file);
        } else {
            uri = FileProvider.getUriForFile(AppContextHolder.getContext(), PathConfig.fileProviderAuthority, file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        AppContextHolder.getContext().startActivity(intent);
    }

    /**
     * 判断某软件包是否已经安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        // Relies on getPackageInfo returning null for an empty name, a null context or a lookup
        // failure.
        return getPackageInfo(context, packageName) != null;
    }

    public static boolean isInstalled(String packageName) {
        return isInstalled(AppContextHolder.getContext(), packageName);
    }

    /**
     * 得到已安装包的PackageInfo对象以及其他信息
     *
     * @param context     上下文信息
     * @param packageName 包名
     * @return null 假設沒有包名
     */
    public static PackageInfo getPackageInfo(Context context, String packageName) {
        PackageInfo packageInfo = null;
        if (context == null || TextUtils.isEmpty(packageName)) {
            return packageInfo;
        }

        try {
            // An uninstalled package throws NameNotFoundException, which is logged and turns into
            // null. GET_ACTIVITIES also fills in the package's activities.
            packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return packageInfo;
    }

    /**
     * 获取包名
     */
    public static String getPackageName() {
        return getPackageName(AppContextHolder.getContext());
    }

    public static String getVersionName(Context context) {
        final PackageInfo info = getPackageInfo(context);
        return (info == null) ? "" : info.versionName;
    }

    public static PackageInfo getPackageInfo() {
        return getPackageInfo(AppContextHolder.getContext());
    }

    public static PackageInfo getPackageInfo(Context context) {
        // The context is dereferenced here, so it must not be null on this path.
        return getPackageInfo(context, context.getPackageName());
    }
}
