/*
 * Thin static wrappers over SharedPreferences, where the caller names the file and the mode on
 * every call. Each call reopens the file by that name.
 */
package com.quarador.android.util;

import android.content.Context;

public class NamedPreferenceUtils
{
  /**
   * Returns defValue when the key is absent.
   */
  public static int getInt(String name, int mode, Context context, String key, int defValue)
  {
    return context.getSharedPreferences(name, mode).getInt(key, defValue);
  }

  public static String getString(String name, int mode, Context context, String key, String defValue)
  {
    return context.getSharedPreferences(name, mode).getString(key, defValue);
  }

  public static boolean getBoolean(String name, int mode, Context context, String key, boolean defValue)
  {
    return context.getSharedPreferences(name, mode).getBoolean(key, defValue);
  }

  /**
   * 存储数据
   * @param name  存储数据名
   */
  public static void putString(String name, int mode, Context context, String key, String value)
  {
    // commit() writes synchronously on the calling thread, and its success result is discarded.
    context.getSharedPreferences(name, mode).edit().putString(key, value).commit();
  }
}
