/*
 * Lets Weex pages read and change the stored login state through UserDataManager. Pages can save
 * the raw user data and its extension, clear both on logout, and read or set the signed flag.
 * Login counts as present when the raw user data string is non-empty.
 */
package com.quarador.android.rf.splatweex.module;

import android.text.TextUtils;

import com.quarador.android.bbt.modulebase.userdata.UserDataManager;
import com.quarador.android.bbt.modulebase.util.log.Logger;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class SPlatModule extends WXModule {

    private final static String TAG = "SPlatModule";

    @JSMethod
    public void saveExtendInfo(String info) {
        UserDataManager.getInstance().setRawUserDataExtend(info);
    }

    @JSMethod(uiThread = true)
    public void quitLogin(JSCallback callback) {
        // 成功退出返回去
        UserDataManager.getInstance().clearUserData();
        // The page gets 1 after clearUserData returns; this code checks no result from the clear
        // itself.
        if (callback != null)
            callback.invoke(1);
    }


    @JSMethod
    public void isLogin(JSCallback callback) {
        if (callback != null) {
            // Null or empty raw user data reports false and any other string reports true, without
            // parsing it.
            callback.invoke(!TextUtils.isEmpty(UserDataManager.getInstance().getRawUserData()));
        }
    }

    @JSMethod(uiThread = true)
    public void setUserSign() {
        UserDataManager.getInstance().setSigned();
    }

    @JSMethod
    public void alreadyUserSign(JSCallback callback) {
        if (callback != null) {
            boolean userSign = UserDataManager.getInstance().isSigned();
            Logger.error(TAG, "alreadyUser: " + userSign);
            callback.invoke(userSign);
        }
    }

    @JSMethod
    public void saveUserInfo(String userData) {
        UserDataManager.getInstance().setRawUserData(userData);
    }
}
