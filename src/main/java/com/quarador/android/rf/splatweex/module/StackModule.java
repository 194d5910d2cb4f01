/*
 * Finishes Weex pages by their Weex instance id, using ActivityHolder.activities as the shared
 * list of open pages. Each matched activity is removed from that list and then finished. One
 * method takes a single id; the other takes a JSON array of ids.
 */
package com.quarador.android.rf.splatweex.module;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.util.JsonUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.app.QuaradorWeexFatherActivity;
import com.solmera.app.manager.ActivityHolder;

import java.util.Iterator;
import java.util.List;

/**
 * 描述: 栈处理
 */
public class StackModule extends WXModule {


    @JSMethod(uiThread = true)
    public void finishTargetControllerByInstanceId(@NonNull String instanceId) {
        List<QuaradorWeexFatherActivity> activities = ActivityHolder.activities;
        if (activities != null && activities.size() > 0) {
            // An empty id throws only when the list holds pages; with a null or empty list the
            // call returns quietly.
            if (TextUtils.isEmpty(instanceId)) {
                throw new IllegalArgumentException("instanceId == null");
            }
            for (QuaradorWeexFatherActivity activity : activities) {
                // Only the first matching page is handled, and the loop breaks right after remove,
                // so the for-each iterator never advances over the changed list.
                if (activity != null && TextUtils.equals(instanceId, activity.weexInstance.getInstanceId())) {
                    activities.remove(activity);
                    activity.finish();
                    break;
                }
            }
        }
    }

    /**
     * 移除相关的id页面
     *
     * @param ids json string format
     */
    @JSMethod
    public void finishTargetControllerByInstanceIds(@NonNull String ids) {
        if (TextUtils.isEmpty(ids)) {
            throw new IllegalArgumentException("ids == null");
        }
        List<QuaradorWeexFatherActivity> activities = ActivityHolder.activities;
        if (activities.size() <= 0) {
            return;
        }

        // ids must be a JSON string array; a null parse result returns without finishing anything.
        String[] _id = JsonUtils.fromJson(ids, new TypeToken<String[]>() {
        }.getType());
        if (_id == null) {
            return;
        }

        // Removing through the iterator rather than the list keeps the walk valid while several
        // pages are dropped in one pass.
        Iterator<QuaradorWeexFatherActivity> iterator = activities.iterator();
        while (iterator.hasNext()) {
            QuaradorWeexFatherActivity activity = iterator.next();
            for (String instanceId : _id) {
                if (TextUtils.equals(instanceId, activity.weexInstance.getInstanceId())) {
                    // One remove per page, even when the id array holds its id twice.
                    iterator.remove();
                    activity.finish();
                    break;
                }
            }
        }

    }


}
