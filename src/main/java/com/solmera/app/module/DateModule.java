/*
 * Exposes two date helpers to Weex scripts. getTimer reports the device's current local date and
 * time at once. showDialogDate opens a DatePickDialog and only reports back after the user
 * confirms a date. Both answer through the JSCallback with a map keyed year, month, day and so on,
 * but the two maps are built differently.
 */
package com.solmera.app.module;

import com.codbking.widget.DatePickDialog;
import com.codbking.widget.OnSureLisener;
import com.codbking.widget.bean.DateType;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateModule extends WXModule {

    /**
     * Returns early with no reply when no callback is given. Each field is the plain decimal form
     * of the Calendar value with no zero padding, so 9:05:03 on 7 March 2024 gives hour "9",
     * minute "5", second "3", month "3", day "7".
     */
    @JSMethod(uiThread = true)
    public void getTimer(JSCallback callback) {
        if (callback == null) return;

        Calendar calendar = Calendar.getInstance();
        String year = calendar.get(Calendar.YEAR) + "";
        // Calendar.MONTH counts from 0, so the +1 turns January's 0 into "1".
        String month = (calendar.get(Calendar.MONTH) + 1) + "";
        String day = calendar.get(Calendar.DAY_OF_MONTH) + "";
        String hour = calendar.get(Calendar.HOUR_OF_DAY) + "";
        String minute = calendar.get(Calendar.MINUTE) + "";
        String second = calendar.get(Calendar.SECOND) + "";

        Map<String, String> datatime = new HashMap<>();
        datatime.put("year", year);
        datatime.put("month", month);
        datatime.put("day", day);
        datatime.put("hour", hour);
        datatime.put("minute", minute);
        datatime.put("second", second);

        if (callback != null) {
            callback.invoke(datatime);
        }
    }

    @JSMethod(uiThread = true)
    public void showDialogDate(int type, final JSCallback callback) {

        DatePickDialog dialog = new DatePickDialog(mWXSDKInstance.getContext());

        dialog.setYearLimt(50);

        // Any type other than 2 or 3 falls through to the full year-month-day-hour-minute picker.
        // For example, 1 → TYPE_YMDHM, 2 → TYPE_YMD and 3 → TYPE_HM.
        final DateType mTypeInt = type == 2 ? DateType.TYPE_YMD
                : type == 3 ? DateType.TYPE_HM : DateType.TYPE_YMDHM;
        dialog.setType(mTypeInt);
        dialog.setMessageFormat("yyyy-MM-dd HH:mm");
        // No change listener is set, so only the confirmed date reaches JS.
        dialog.setOnChangeLisener(null);
        dialog.setOnSureLisener(new OnSureLisener() {
            @Override
            public void onSure(Date date) {
                if (callback != null) {
                    Map<String, Object> datatime = new HashMap<>();
                    // A null date still invokes the callback, with an empty map.
                    if (date != null) {
                        Calendar calendar = Calendar.getInstance();
                        calendar.setTime(date);

                        datatime.put("year", calendar.get(Calendar.YEAR));
                        // The values below 10 become zero-padded strings and the rest stay
                        // Integers, so the map mixes types. For 5 March 2024 09:07 it holds year
                        // 2024, month "03", day "05", hour "09" and minute "07", while December
                        // gives month 12 as a number. Seconds are never included.
                        datatime.put("month", (calendar.get(Calendar.MONTH) + 1) < 10 ? "0" + (calendar.get(Calendar.MONTH) + 1)
                                : (calendar.get(Calendar.MONTH) + 1));
                        datatime.put("day", calendar.get(Calendar.DAY_OF_MONTH) < 10 ? "0" + calendar.get(Calendar.DAY_OF_MONTH)
                                : calendar.get(Calendar.DAY_OF_MONTH));
                        datatime.put("hour", calendar.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + calendar.get(Calendar.HOUR_OF_DAY)
                                : calendar.get(Calendar.HOUR_OF_DAY));
                        datatime.put("minute", calendar.get(Calendar.MINUTE) < 10 ? "0" + calendar.get(Calendar.MINUTE)
                                : calendar.get(Calendar.MINUTE));
                    }

                    callback.invoke(datatime);
                }
            }
        });
        dialog.show();
    }
}
