/*
 * Thin wrappers over one shared Gson instance for backend JSON, plus an org.json lookup for a
 * single top-level field.
 */
package com.hyphenate.easeui.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meis.base.mei.entity.Result;

import org.json.JSONObject;

import java.util.List;

/**
 * 后台返回的 json 解析
 */
public class ParseJsonUtils {
    private static final Gson gson = new Gson();

    /**
     * 整个 json 解析为 clazz
     */
    public static <T> T parseData(String json, Class<T> clazz) {
        return gson.fromJson(json, clazz);
    }

    /**
     * 解析为 Result，data 字段解析为 clazz
     */
    public static <T> Result<T> parseDataToResult(String json, Class<T> clazz) {
        // Builds the runtime type Result<clazz> so Gson fills the generic data field as clazz
        // rather than as a map.
        return gson.fromJson(json, TypeToken.getParameterized(Result.class, clazz).getType());
    }

    /**
     * json 数组解析为列表
     */
    public static <T> List<T> parseListData(String json, Class<T> clazz) {
        // Same runtime-type step for List<clazz>; without it, the elements would come back as
        // maps.
        return gson.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
    }

    /**
     * 取出一个字段的值
     */
    public static String parseFieldData(String json, String field) {
        try {
            // optString returns "" for a missing key, and malformed JSON also returns "" through
            // the catch, so callers cannot tell the two apart.
            return new JSONObject(json).optString(field);
        } catch (Exception e) {
            return "";
        }
    }
}
