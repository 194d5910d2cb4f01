/*
 * Produces a device id that stays the same across calls. The first call builds one from the serial
 * fingerprint, then falls back to the Android id, then to a random UUID. The result is stored in
 * private shared preferences, so every later call returns the stored value, even after a restart.
 */
package com.quarador.android.bbt.modulemedia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import java.util.UUID;

public final class DeviceIdUtils
{
        /**
         * Returns null for an empty serial, and for an "unknown" serial when an Android id exists,
         * which makes resolveDeviceId fall back. Otherwise it joins serial, manufacturer, model,
         * brand and device with underscores and turns spaces into hyphens, so a model of "Pixel 3"
         * appears as "Pixel-3".
         */
        private static String getSerialFingerprint(Context context)
        {
                String serial = Build.SERIAL;
                // The placeholder serial is the same on every device of a model, so the android id
                // replaces it where there is one.
                if (TextUtils.isEmpty(serial) || (Build.UNKNOWN.equalsIgnoreCase(serial) && !TextUtils.isEmpty(getAndroidId(context))))
                        return null;
                String fp = serial + "_" + Build.MANUFACTURER + "_" + Build.MODEL + "_" + Build.BRAND + "_" + Build.DEVICE;
                return fp.replace(" ", "-");
        }

        @NonNull
        public static String getDeviceId(Context context)
        {
                SharedPreferences preferences = context.getSharedPreferences("android_device_id_file", Context.MODE_PRIVATE);
                String deviceId = preferences.getString("device_id", "");
                // The empty default covers the first run. commit writes synchronously, so the
                // value is stored before this method returns.
                if (TextUtils.isEmpty(deviceId))
                {
                        deviceId = resolveDeviceId(context);
                        preferences.edit().putString("device_id", deviceId).commit();
                }
                return deviceId;
        }

        private static String generateUuid()
        {
                return UUID.randomUUID().toString();
        }

        /**
         * The UUID differs on every call, so only the saving step in getDeviceId keeps it stable.
         */
        private static String resolveDeviceId(Context context)
        {
                String deviceId = getSerialFingerprint(context);
                if (TextUtils.isEmpty(deviceId))
                {
                        deviceId = getAndroidId(context);
                        if (TextUtils.isEmpty(deviceId))
                                deviceId = generateUuid();
                }
                return deviceId;
        }

        private static String getAndroidId(Context context)
        {
                return Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
}
