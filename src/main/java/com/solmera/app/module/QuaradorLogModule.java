/*
 * Stores a log entry from script in a local database table, but only when a debug preference is on
 * and both type and content are non-empty. The insert runs on a new background thread that first
 * makes sure the LogBean table exists.
 */
package com.solmera.app.module;

import com.quarador.android.database.DbManager;
import com.quarador.android.util.PreferenceUtils;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.common.WXModule;
import com.solmera.app.log.LogBean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

public class QuaradorLogModule extends WXModule {

    @JSMethod(uiThread = true)
    public void writeLog(final String logType, final String content, final String otherString) {
        if (logType != null && content != null && !logType.isEmpty() && !content.isEmpty()) {
            // The preference defaults to false, so while it is unset no logs are stored and no
            // thread is started.
            boolean isDebugMode = PreferenceUtils.getBoolean(mWXSDKInstance.getContext(), "isDebugModeKey", false);
            if (isDebugMode) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // A version of zero or less is read as a missing table, so initTable is
                        // tried once before giving up.
                        int isTable = DbManager.getTableVersion(mWXSDKInstance.getContext(), LogBean.class);
                        if (isTable <= 0) {
                            isTable = DbManager.initTable(mWXSDKInstance.getContext(), LogBean.class);
                        }
                        // Nothing is written when the table could not be made.
                        if (isTable <= 0) {
                            return;
                        }
                        LogBean logBean = new LogBean();
                        logBean.setFlag("2");
                        // Each row gets a fresh random UUID as its id, so identical messages
                        // logged twice become two separate rows.
                        logBean.setId(UUID.randomUUID().toString());
                        logBean.setLogType(logType);
                        logBean.setOtherString(otherString);
                        // The time is local, with milliseconds and a numeric zone offset such as
                        // +0800.
                        logBean.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").format(new Date()));
                        logBean.setContent(content);
                        DbManager.insert(mWXSDKInstance.getContext(), LogBean.class, logBean);
                    }
                }).start();


            }
        }
    }


}
