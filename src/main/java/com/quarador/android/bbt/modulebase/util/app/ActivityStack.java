/*
 * Keeps a static, duplicate-free list of activities that callers push and remove by hand, so that
 * finishAll can close every one still listed.
 */
package com.quarador.android.bbt.modulebase.util.app;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Activity 栈操作
 */
@Deprecated
public final class ActivityStack {
    /**
     * Activity集合
     */
    private static final ArrayList<Activity> activities = new ArrayList<>(5);

    /**
     * 退出全部已经入栈的Activity, 并清空栈
     */
    public static void finishAll() {
        for (Activity activity : activities) {
            // finish only requests closing. The list is cleared right after, whether or not the
            // activities have been destroyed yet.
            activity.finish();
        }
        activities.clear();
    }

    /**
     * Activity入栈
     *
     * @param activity 某个Activity
     */
    public static void push(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    /**
     * Activity出栈, 也就是仅仅在数组活动中移除
     *
     * @param activity 某个Activity
     */
    public static void remove(Activity activity) {
        activities.remove(activity);
    }
}
