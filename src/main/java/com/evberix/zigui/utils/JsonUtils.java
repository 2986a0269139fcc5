/*
 * Wraps one shared Gson instance to turn JSON text into a plain class, or into a generic Type such
 * as a parameterized list, where a Class object alone would lose the element type.
 */
package com.evberix.zigui.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;

/**
 * JSON解析工具（Gson）
 */
public class JsonUtils {

    /**
     * Gson is thread-safe, so this single static instance serves every caller.
     */
    private static final Gson gson = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    public static <T> T parseData(String json, Type type) {
        return gson.fromJson(json, type);
    }
}
