/*
 * Keeps two JSON blobs, user data and extended user data, plus a user_sign flag in the private
 * preferences file splat_user_data. Readers get a map parsed from that JSON, cached behind a
 * SoftReference and reparsed when the collector has freed it or a write has cleared the reference.
 * Field setters such as setEmail modify the cached map and pass it to writeUserData, which clears
 * the cache and stores the map as JSON. Every write uses apply, so preferences update in memory at
 * once and reach disk later.
 */
package com.quarador.android.bbt.modulebase.userdata;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.quarador.android.bbt.modulebase.appsupport.AppContextHolder;
import com.quarador.android.bbt.modulebase.util.JsonUtils;

import java.lang.ref.SoftReference;

/**
 * 名称：用户数据管理，单例类
 * 描述：包括该数据的初始化，获取，持久化，清除等
 */

public final class UserDataManager {
    private static final String USER_DATA = "user_data";                //用户数据
    private static final String USER_DATA_EXTEND = "user_data_extend";  //用户扩展数据
    /**
     * Opened in the constructor from AppContextHolder's context.
     */
    private final SharedPreferences prefs;

    /**
     * Null until non-empty JSON is first loaded; writes clear or drop these so the next read
     * parses the stored JSON again.
     */
    private SoftReference<ArrayMap<String, Object>> userDataCache;
    private SoftReference<ArrayMap<String, Object>> userDataExtendCache;

    private static UserDataManager instance;

    private UserDataManager() {
        Context context = AppContextHolder.getContext();
        prefs = context.getSharedPreferences("splat_user_data", Context.MODE_PRIVATE);
    }

    public static UserDataManager getInstance() {
        // Created lazily; the second check inside the lock keeps two racing threads from each
        // building an instance.
        if (null == instance) {
            synchronized (UserDataManager.class) {
                if (null == instance) {
                    instance = new UserDataManager();
                }
            }
        }

        return instance;
    }

    //将用户数据持久化
    private void writeUserData(ArrayMap<String, Object> map) {
        if (null != userDataCache) {
            // Empties the soft reference so the next getUserData reloads the JSON written below.
            userDataCache.clear();
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_DATA, JsonUtils.toJson(map));
        editor.apply();
    }

    //获取用户数据,先在内存中获取,若获取不到再在磁盘中加载
    private ArrayMap<String, Object> getUserData() {
        ArrayMap<String, Object> temp = null;
        if (null != userDataCache) {
            temp = userDataCache.get();
        }
        // Null when never loaded, collected or dropped; loadUserData also yields null when nothing
        // is stored, which makes getUserMap return null.
        if (null == temp) {
            temp = loadUserData();
        }
        return temp;
    }

    //获取用户扩展数据
    private ArrayMap<String, Object> getUserDataExtend() {
        ArrayMap<String, Object> temp = null;
        if (null != userDataExtendCache) {
            temp = userDataExtendCache.get();
        }
        if (null == temp) {
            temp = loadUserDataExtend();
        }
        return temp;
    }

    //磁盘中加载用户数据
    private ArrayMap<String, Object> loadUserData() {
        String json = prefs.getString(USER_DATA, "");
        ArrayMap<String, Object> tmp = null;
        // A missing key reads as the empty default, so with no user this returns null and leaves
        // the cache as it was.
        if (!TextUtils.isEmpty(json)) {
            tmp = (ArrayMap<String, Object>) JsonUtils.fromJson(json, new TypeToken<ArrayMap<String, Object>>() {
            }.getType());
            userDataCache = new SoftReference<>(tmp);
        }

        return tmp;
    }

    //磁盘中加载用户数据扩展部分
    private ArrayMap<String, Object> loadUserDataExtend() {
        String json = prefs.getString(USER_DATA_EXTEND, "");
        ArrayMap<String, Object> tmp = null;
        if (!TextUtils.isEmpty(json)) {
            tmp = (ArrayMap<String, Object>) JsonUtils.fromJson(json, new TypeToken<ArrayMap<String, Object>>() {
            }.getType());
            userDataExtendCache = new SoftReference<>(tmp);
        }

        return tmp;
    }

    /**
     * 将Map转换成json字符串后作为用户扩展数据写入存储，
     * 与直接调用{@link #setRawUserDataExtend(String)}相同
     */
    public void setUserData(ArrayMap<String, Object> userData) {
        if (null != userDataExtendCache) {
            userDataExtendCache.clear();
        }
        setRawUserDataExtend(JsonUtils.toJson(userData));
    }

    public void setCertification(String cardno, String cardtype, String userpic, String areaid, String personname) {
        // With no stored user data this is a no-op; otherwise the cached map itself is edited in
        // place and then persisted.
        ArrayMap<String, Object> tmp = getUserMap();
        if (null != tmp) {
            tmp.put("isconsummate", true);
            tmp.put("cardno", cardno);
            tmp.put("cardtype", cardtype);
            tmp.put("userpic", userpic);
            tmp.put("areaid", areaid);
            tmp.put("personname", personname);
            writeUserData(tmp);
        }
    }

    /**
     * 直接将用户数据的原始的json写入存储，未缓存到内存中
     */
    public void setRawUserData(String rawJson) {
        // Dropping the cache forces the next read to parse this JSON; storing new user data also
        // resets user_sign to false until setSigned runs again.
        userDataCache = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("user_sign", false);
        editor.putString(USER_DATA, rawJson);
        editor.apply();
    }

    public String getRawUserData() {
        return prefs.getString(USER_DATA, "");
    }

    //用户扩展部分的原始的json写入存储，未缓存到内存
    public void setRawUserDataExtend(String rawJson) {
        userDataExtendCache = null;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_DATA_EXTEND, rawJson);
        editor.apply();
    }

    //获取原始的用户扩展部分的json
    public String getRawUserDataExtend() {
        return prefs.getString(USER_DATA_EXTEND, "");
    }

    //设置用户的邮箱
    public void setEmail(String email) {
        ArrayMap<String, Object> temp = getUserMap();
        if (null != temp) {
            temp.put("email", email);
            writeUserData(temp);
        }
    }

    @Nullable
    public ArrayMap<String, Object> getUserMap() {
        return getUserData();
    }

    //设置用户的手机号数据
    public void setMobile(String mobile) {
        ArrayMap<String, Object> temp = getUserMap();
        if (null != temp) {
            temp.put("mobile", mobile);
            writeUserData(temp);
        }
    }

    @Nullable
    public ArrayMap<String, Object> getUserExtendMap() {
        return getUserDataExtend();
    }

    public void setSigned() {
        prefs.edit().putBoolean("user_sign", true).apply();
    }

    //是否存在用户的资料数据
    public boolean hasUserData() {
        // Checks only that the stored string is non-empty; it is not parsed.
        return !TextUtils.isEmpty(getInstance().getRawUserData());
    }

    //是否已通过setSigned设置标记
    public boolean isSigned() {
        return prefs.getBoolean("user_sign", false);
    }

    //清除用户数据
    public void clearUserData() {
        if (null != userDataCache) {
            userDataCache.clear();
        }
        if (null != userDataExtendCache) {
            userDataExtendCache.clear();
        }
        // Removes every key in the file, including both blobs and user_sign.
        prefs.edit().clear().apply();
    }
}
