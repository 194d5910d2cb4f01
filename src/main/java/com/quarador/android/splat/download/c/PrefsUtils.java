/*
 * Stores and reads single values in the private SharedPreferences file "data". The typed putter or
 * getter is chosen from the runtime type of the value or of the default, and put writes
 * synchronously with commit on every call.
 */
package com.quarador.android.splat.download.c;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsUtils {

    public static SharedPreferences.Editor getEditor(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("data",
                Context.MODE_PRIVATE);
        return prefs.edit();
    }

    public static void put(Context context, String key, Object object) {

        SharedPreferences.Editor edit = getEditor(context);

        if (object instanceof String) {
            edit.putString(key, (String) object);
        } else if (object instanceof Integer) {
            edit.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            edit.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            edit.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            edit.putLong(key, (Long) object);
        } else {
            // Other types are saved as their toString text, so only a String default reads them
            // back. A null object also lands here and throws NullPointerException.
            edit.putString(key, object.toString());
        }

        edit.commit();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences prefs = context.getSharedPreferences("data",
                Context.MODE_PRIVATE);

        // The default's type must match the stored value's type, or SharedPreferences throws
        // ClassCastException; for example, an Integer default cannot read an entry saved as Long.
        if (defaultObject instanceof String) {
            return prefs.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return prefs.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return prefs.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return prefs.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return prefs.getLong(key, (Long) defaultObject);
        }

        // A null default, or one of any other type, returns null without reading anything.
        return null;
    }
}
