package com.quarador.android.bbt.modulebase.userdata;

import java.util.Map;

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

    private static final AppInfo INSTANCE = new AppInfo();

    private AppInfo() {
    }

    public static AppInfo getInstance() {
        return INSTANCE;
    }

    /**
     * The logged-in learner's card number, as the user data keeps it ("cardno"); null with no user.
     */
    public String getIdCard() {
        Map<String, Object> user = UserDataManager.getInstance().getUserMap();
        return user == null ? null : (String) user.get("cardno");
    }

}
