/*
 * Gives app code typed single-key reads, each with a caller-supplied default, and typed single-key
 * writes.
 */
package com.quarador.android.util;

import android.content.Context;

/**
 * Every method here reads or writes the one preference file "config" in MODE_PRIVATE, so all keys share
 * that file.
 */
public class PreferenceUtils
{
  /**
   * Returns defValue if the key is missing; SharedPreferences throws ClassCastException if the key
   * holds a value of another type.
   */
  public static int getInt(Context context, String key, int defValue)
  {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE).getInt(key, defValue);
  }

  public static String getString(Context context, String key, String defValue)
  {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE).getString(key, defValue);
  }

  public static boolean getBoolean(Context context, String key, boolean defValue)
  {
    return context.getSharedPreferences("config", Context.MODE_PRIVATE).getBoolean(key, defValue);
  }

  public static void putInt(Context context, String key, int value)
  {
    // commit() blocks the calling thread until the file is written, and its boolean result is
    // ignored; the same holds for the other put methods.
    context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putInt(key, value).commit();
  }

  public static void putString(Context context, String key, String value)
  {
    context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putString(key, value).commit();
  }

  public static void putBoolean(Context context, String key, boolean value)
  {
    context.getSharedPreferences("config", Context.MODE_PRIVATE).edit().putBoolean(key, value).commit();
  }
}
