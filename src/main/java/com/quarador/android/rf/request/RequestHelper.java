/*
 * Wraps LoadDataManager in three request calls that share one offline check and one cached header
 * map. When the network is down, each call reports NoNetWorks through onFailure and then
 * onComplete, with a null URL, and sends nothing. post passes the headers to postDataWithDevice,
 * put passes them to postDataEncrypted, and get calls postData with no headers.
 */
package com.quarador.android.rf.request;

import com.quarador.LEAP.Base.Objects.EntityBean;
import com.quarador.android.network.loader.BaseLoadDataManager;
import com.quarador.android.network.loader.LoadDataManager;
import com.quarador.android.bbt.modulebase.util.app.ResourceUtils;
import com.quarador.android.bbt.modulebase.util.network.NetworkUtils;
import com.quarador.android.bbt.modulemedia.utils.DeviceIdUtils;

import java.util.HashMap;

public final class RequestHelper
{
    /**
     * Built on first use and reused by every post and put call, so the device id is read only
     * once.
     */
    private static HashMap<String, String> headers = null;

    private static HashMap getHeaders()
    {
        if (headers == null)
        {
            headers = new HashMap<>();
            headers.put("deviceid", DeviceIdUtils.getDeviceId(ResourceUtils.getContext()));
            headers.put("Content-Type", "application/json");
        }
        return headers;
    }

    public static void post(String url, String serviceName, EntityBean entity, BaseLoadDataManager.DataCallback callback)
    {
        if(!NetworkUtils.isNetworkAvailable())
        {
            // The callback must be non-null here, and onFailure is called before onComplete.
            callback.onFailure(null, serviceName, BaseLoadDataManager.ResultState.NoNetWorks);
            callback.onComplete(null, serviceName);
            return;
        }
        LoadDataManager manager = LoadDataManager.getInstance(ResourceUtils.getContext());
        manager.postDataWithDevice(null, url, serviceName, entity, false, getHeaders(), callback);
    }

    public static void put(String url, String serviceName, EntityBean entity, BaseLoadDataManager.DataCallback callback)
    {
        if(!NetworkUtils.isNetworkAvailable())
        {
            callback.onFailure(null, serviceName, BaseLoadDataManager.ResultState.NoNetWorks);
            callback.onComplete(null, serviceName);
            return;
        }
        LoadDataManager manager = LoadDataManager.getInstance(ResourceUtils.getContext());
        manager.postDataEncrypted(null, url, serviceName, entity, false, getHeaders(), callback);
    }

    public static void get(String url, String serviceName, EntityBean entity, BaseLoadDataManager.DataCallback callback)
    {
        if(!NetworkUtils.isNetworkAvailable())
        {
            callback.onFailure(null, serviceName, BaseLoadDataManager.ResultState.NoNetWorks);
            callback.onComplete(null, serviceName);
            return;
        }
        LoadDataManager manager = LoadDataManager.getInstance(ResourceUtils.getContext());
        // Unlike post and put, get passes null instead of the device id and content-type headers.
        manager.postData(null, url, serviceName, entity, false, null, callback);
    }
}
