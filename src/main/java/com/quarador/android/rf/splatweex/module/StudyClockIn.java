/*
 * Exposes Weex JS methods that decide whether to show a daily clock-in prompt and a per-course
 * prompt, using flags kept in one private SharedPreferences file. The daily check returns -1 when
 * the device clock is not set automatically. It returns 1 while today's date has not been recorded
 * for the student, and 0 once closeClockInForEveryDay has stored it. The course check answers true
 * until closeClockInForCourse writes false for that course id.
 */
package com.quarador.android.rf.splatweex.module;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.quarador.android.bbt.modulebase.util.ui.ToastUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StudyClockIn extends WXModule {
    /**
     * Student ids (string values) and course ids (boolean values) are keys in this same file, so
     * they share one key namespace.
     */
    private final String CLOCK_IN = "sp_clock_in";

    @JSMethod
    public void clockInForEveryDay(String stuId, JSCallback callback) {
        if (callback == null) return;
        // -1 reaches JS only when automatic time is off, so the page can tell that case apart from
        // 0 and 1.
        int score = -1;
        if (isAutoTimeEnabled()) score = calcClockInForEveryDay(stuId);
        else ToastUtils.showText("请设置系统时间为自动获取");
        callback.invoke(score);
    }

    private boolean isAutoTimeEnabled() {
        // Settings.Global only exists from API 17, so older devices count as automatic without any
        // check.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return true;

        boolean result = false;
        // A missing AUTO_TIME setting throws, which leaves result false and makes the daily check
        // return -1.
        try {
            ContentResolver resolver = mWXSDKInstance.getContext().getContentResolver();
            int autoTime = Settings.Global.getInt(resolver, Settings.Global.AUTO_TIME);
            result = autoTime > 0;
        } catch (Settings.SettingNotFoundException ignored) {
        }
        return result;
    }

    private int calcClockInForEveryDay(String stuId) {
        SharedPreferences sp = mWXSDKInstance.getContext().getSharedPreferences(CLOCK_IN, Context.MODE_PRIVATE);
        String date = sp.getString(stuId, "");
        // No stored date means the student has never clocked in, so the prompt is due.
        if (TextUtils.isEmpty(date)) return 1;
        String currentDate = getCurrentDate();
        // The comparison is on formatted strings, so any stored day other than today, earlier or
        // later, gives 1.
        if (!TextUtils.equals(currentDate, date)) {
            return 1;
        }
        return 0;
    }

    private String getCurrentDate() {
        // The format uses the default time zone, so "today" changes at local midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return format.format(new Date());
    }

    @JSMethod
    public void closeClockInForEveryDay(String stuId) {
        SharedPreferences sp = mWXSDKInstance.getContext().getSharedPreferences(CLOCK_IN, Context.MODE_PRIVATE);
        // Overwrites any earlier date; apply writes to disk asynchronously.
        sp.edit().putString(stuId, getCurrentDate()).apply();
    }

    @JSMethod
    public void closeClockInForCourse(String cId) {
        SharedPreferences sp = mWXSDKInstance.getContext().getSharedPreferences(CLOCK_IN, Context.MODE_PRIVATE);
        sp.edit().putBoolean(cId, false).apply();
    }

    @JSMethod
    public void clockInForCourse(String cId, JSCallback callback) {
        if (callback == null) return;

        SharedPreferences sp = mWXSDKInstance.getContext().getSharedPreferences(CLOCK_IN, Context.MODE_PRIVATE);
        // The default of true means a course that was never closed reports true.
        callback.invoke(sp.getBoolean(cId, true));
    }
}
