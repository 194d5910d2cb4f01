/*
 * Looks up this app's PackageInfo and version code, returning null or 0 instead of throwing when
 * the lookup fails.
 */
package com.quarador.android.bbt.modulemedia.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class PackageUtils
{
        public static PackageInfo getCurrentPackageInfo(Context context)
        {
                return getPackageInfo(context, context.getPackageName());
        }

        /**
         * Returns 0 when no package info is found, and that 0 then flows into the encryption key
         * built by EncryptUtils.
         */
        public static int getVersionCode(Context context)
        {
                PackageInfo pi = getCurrentPackageInfo(context);
                return pi == null ? 0 : pi.versionCode;
        }

        /**
         * A null context or an empty package name returns null without any query. Lookup
         * exceptions are printed and swallowed. GET_ACTIVITIES also loads the activity list,
         * although this class only reads versionCode.
         */
        public static PackageInfo getPackageInfo(Context context, String packageName)
        {
                if (context == null
                    || TextUtils.isEmpty(packageName))
                {
                        return null;
                }
                PackageInfo packageinfo = null;
                try
                {
                        packageinfo = context.getApplicationContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
                } catch (Exception e)
                {
                        e.printStackTrace();
                }
                return packageinfo;
        }
}
