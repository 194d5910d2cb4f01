/*
 * Bridges Weex JS to the shared UserDataManager singleton. Two methods hand the raw user data, or
 * its extended part, to a JS callback. The setters forward profile fields from JS into the
 * manager, and setExtendInfo merges a JSON object into the current extended map before saving it.
 */
package com.quarador.android.rf.splatweex.module;

import android.support.v4.util.ArrayMap;

import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class UserModule extends WXModule {

    /**
     * Runs on the UI thread. invokeAndKeepAlive leaves the JS callback registered instead of
     * releasing it after this single call.
     */
    @JSMethod(uiThread = true)
    public void useCallBack(JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invokeAndKeepAlive(UserDataManager.getInstance().getRawUserData());
    }

    @JSMethod
    public void useExtendCallback(JSCallback callback) {
        if (callback == null) {
            return;
        }
        callback.invokeAndKeepAlive(UserDataManager.getInstance().getRawUserDataExtend());
    }

    @JSMethod
    public void setExtendInfo(String extendInfoList) {
        // Expects a JSON object; for example {"grade":3} yields one entry. If parsing yields null,
        // nothing changes.
        ArrayMap<String, Object> arrayMap = JsonUtils.fromJson(extendInfoList, new TypeToken<ArrayMap<String, Object>>() {
        }.getType());
        if (arrayMap == null) {
            return;
        }
        ArrayMap<String, Object> extendMap = UserDataManager.getInstance().getUserExtendMap();
        // With no existing extended map, the parsed entries become the whole map.
        if (extendMap == null) {
            extendMap = new ArrayMap<>();
        }
        // Incoming keys overwrite same-named existing ones, and keys absent from the input are
        // kept. For example, existing {a:1,b:2} with input {b:5} becomes {a:1,b:5}.
        for (int i = 0; i < arrayMap.size(); i++) {
            String key = arrayMap.keyAt(i);
            Object value = arrayMap.valueAt(i);
            extendMap.put(key, value);
        }
        UserDataManager.getInstance().setUserData(extendMap);
    }

    @JSMethod
    public void setBasicInfo(String certName, String certId, String gender, String birthday, String address) {
        // The manager takes certName last, so its argument order differs from this JS method's
        // parameter order.
        UserDataManager.getInstance().setCertification(certId, gender, birthday, address, certName);
    }

    @JSMethod
    public void setMobile(String mobile) {
        UserDataManager.getInstance().setMobile(mobile);
    }

    @JSMethod
    public void setEmail(String email) {
        UserDataManager.getInstance().setEmail(email);
    }
}
