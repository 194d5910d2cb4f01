/*
 * Builds the JSON device description that LoginRequester sends as "devicebean": device id and
 * version code read through the application context, plus fixed app name and model values,
 * serialized with Gson's JsonObject.toString().
 */
package com.quarador.android.rf.pmbridge.weex.login;

import android.content.Context;

import com.google.gson.JsonObject;
import com.quarador.android.bbt.modulemedia.utils.PackageUtils;
import com.quarador.android.bbt.modulemedia.utils.DeviceIdUtils;

final class DeviceInfo {

    static String buildDeviceInfo(Context context) {
        JsonObject tmp = new JsonObject();
        tmp.addProperty("deviceid", DeviceIdUtils.getDeviceId(context.getApplicationContext()));
        tmp.addProperty("appname", "BBT");
        tmp.addProperty("appver", PackageUtils.getVersionCode(context.getApplicationContext()));
        tmp.addProperty("mobilemodel", "android");
        return tmp.toString();
    }

}
