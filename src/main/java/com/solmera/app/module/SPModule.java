/*
 * Gives script read and write access to a private SharedPreferences file named "config" for
 * boolean, int and string values. Every method opens the file lazily through getSP and then
 * answers through its JSCallback: writes reply with "1" or "0", and reads reply with the value as
 * text.
 */
package com.solmera.app.module;

import android.content.Context;
import android.content.SharedPreferences;

import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

public class SPModule extends WXModule {

    /**
     * Opened on first use and then reused for the rest of the module's life.
     */
    private SharedPreferences mSharedPreferences = null;

    private static final String SUCCESS = "1";

    private static final String FAIL = "0";

    private void getSP() {
        if (mSharedPreferences == null) {
            mSharedPreferences = mWXSDKInstance.getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        }
    }

    @JSMethod(uiThread = true)
    public void putBoolean(String key, boolean value, JSCallback callback) {
        try {
            getSP();
            // commit writes synchronously and returns whether it worked, which maps to SUCCESS or
            // FAIL; a thrown exception also reports FAIL.
            callback.invoke(mSharedPreferences.edit().putBoolean(key, value).commit() ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(FAIL);
        }
    }

    @JSMethod(uiThread = true)
    public void putInt(String key, int value, JSCallback callback) {
        try {
            getSP();
            callback.invoke(mSharedPreferences.edit().putInt(key, value).commit() ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(FAIL);
        }
    }

    @JSMethod(uiThread = true)
    public void putString(String key, String value, JSCallback callback) {
        try {
            getSP();
            callback.invoke(mSharedPreferences.edit().putString(key, value).commit() ? SUCCESS : FAIL);
        } catch (Exception e) {
            e.printStackTrace();
            callback.invoke(FAIL);
        }
    }

    @JSMethod(uiThread = true)
    public void getBoolean(String key, boolean def, JSCallback callback) {
        try {
            getSP();
            // On an exception, reads only print the stack trace and never invoke the callback,
            // unlike the put methods. Booleans are sent back as the text "true" or "false".
            callback.invoke(mSharedPreferences.getBoolean(key, def) ? "true" : "false");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void getInt(String key, int def, JSCallback callback) {
        try {
            getSP();
            // The int is returned as decimal text, so 42 becomes "42".
            callback.invoke(String.valueOf(mSharedPreferences.getInt(key, def)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JSMethod(uiThread = true)
    public void getString(String key, String def, JSCallback callback) {
        try {
            getSP();
            // The stored string, or def when the key is absent, is passed back unchanged; an
            // absent key with a null def yields null.
            callback.invoke(mSharedPreferences.getString(key, def));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
