/*
 * Hands out one reused EntityBean for request parameters, held softly under a fixed key so memory
 * pressure can free it; each getParams call empties the bean, so callers share one instance and
 * earlier contents are lost on the next call.
 */
package com.quarador.android.bbt.modulebase.userdata;

import android.support.v4.util.ArrayMap;

import com.quarador.LEAP.Base.Objects.EntityBean;

import java.lang.ref.SoftReference;

/**
 * 名称：对请求参数实例的Soft Reference持有者
 */

public final class RequestParamsHolder {
    private static final ArrayMap<String, SoftReference<EntityBean>> cache = new ArrayMap<>(2);

    public static EntityBean getParams() {
        SoftReference<EntityBean> holder = cache.get("request_params_bean");
        EntityBean value = null;
        if (null != holder) {
            value = holder.get();
        }
        if (null != value && value.size() > 0) {
            value.clear();
        }
        if (null == value) {
            value = new EntityBean();
            holder = new SoftReference<>(value);
            cache.put("request_params_bean", holder);
        }

        return value;
    }

}
