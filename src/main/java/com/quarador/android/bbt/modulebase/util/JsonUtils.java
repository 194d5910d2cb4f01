/*
 * Wraps one shared Gson configured so that only fields marked with @Expose are read or written.
 * Both methods delegate to it directly.
 */
package com.quarador.android.bbt.modulebase.util;

import android.support.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

/**
 * Json工具类
 */

public class JsonUtils {
    private static Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();

    /**
     * 按给定的泛型类型解析json
     *
     * @param json    序列化数据.
     * @param typeOfT : 反序列化为T类型
     * @return 解析后的对象, 可能为null.
     */
    @Nullable
    public static <T> T fromJson(String json, Type typeOfT) {
        // Gson returns null for null or empty input, hence the Nullable result.
        return gson.fromJson(json, typeOfT);
    }

    public static String toJson(Object src) {
        return gson.toJson(src);
    }
}
