package com.quarador.android.bbt.modulebase.userdata;

import android.text.TextUtils;

import com.quarador.android.bbt.modulebase.util.PreferenceStore;

/**
 * 这个类专门用来封装APP信息。
 */
public class AppInfo {
    /**
     * Placeholder values that hold no real credentials.
     */
    public final String appId = "YOUR_WX_APP_ID";
    public final String appSecret = "YOUR_WX_APP_SECRET";
    private String sessionKey = "";
    private boolean loggedIn = false;
    private String channel = "";
    private String version = "";
    private String idCard;

    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    public String getIdCard() {
        // Loaded lazily and kept only once non-empty, so an empty stored value is looked up again
        // on every call.
        if (TextUtils.isEmpty(idCard)) {
            idCard = PreferenceStore.getString("USER_SFZH");
        }
        return idCard;
    }

}
