/*
 * Posts a request body, encrypted with the device-derived key, to a path under
 * ServerConfig.apiUrl. The fixed headers are built once when the class loads, so the device id is
 * read at that point and reused for every request.
 */
package com.quarador.android.bbt.modulemedia.request;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.config.ServerConfig;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulemedia.utils.DeviceIdUtils;
import com.quarador.android.bbt.modulemedia.utils.EncryptUtils;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.LoadDataManager;

import java.util.HashMap;

public class SecureRequest
{
        private static final HashMap<String, String> headers = new HashMap<>();
        static
        {
                //设备id
                headers.put("deviceid", DeviceIdUtils.getDeviceId(AppContextHolder.getContext()));
                headers.put("Content-Type", "application/json");
        }

        /**
         * Fails fast when there is no network: the callback gets onFailure with NoNetWorks, then
         * onComplete, and nothing is sent. Otherwise the caller's bean is changed in place. Its
         * fields are turned into one JSON string, it is cleared, and only encryData remains,
         * holding the encrypted text. encryptWithDevice returns null when encryption fails, and
         * that null is what gets set.
         */
        public static void postEncrypted(String path, EntityBean bean, BaseLoadDataManager.DataCallback callback)
        {
                if(!NetworkUtils.isNetworkAvailable())
                {
                        if(callback != null)
                        {
                                callback.onFailure(null, path, BaseLoadDataManager.ResultState.NoNetWorks);
                                callback.onComplete(null, path);
                        }
                        return;
                }
                String json = JsonUtils.toJson(bean);
                bean.clear();
                bean.set("encryData", EncryptUtils.encryptWithDevice(json, AppContextHolder.getContext()));
                LoadDataManager.getInstance().postDataEncrypted(null, ServerConfig.apiUrl, path, bean, false, headers, callback);
        }
}
