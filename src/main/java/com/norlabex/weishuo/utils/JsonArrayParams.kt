/*
 * Builds a JSON array string holding one object, whose string pairs are added in a chain; a
 * repeated key replaces its earlier value.
 */
package com.norlabex.weishuo.utils

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * 用于生成 JsonArray 格式字符串的工具类，可通过链式方式添加参数。
 */

class JsonArrayParams {
    
    private val jsonArray = JSONArray()
    private val jsonObject = JSONObject()

    fun addParams(key: String, value: String): JsonArrayParams {
        jsonObject.put(key, value)
        return this
    }

    @Throws(JSONException::class)
    fun setParams(map: Map<String, String>): JsonArrayParams {
        for ((key, value) in map) {
            jsonObject.put(key, value)
        }
        return this
    }

    /**
     * Wraps the shared object in the array, so after addParams("a","1") the first read gives
     * [{"a":"1"}].
     */
    val content: String get() {
        return jsonArray.put(jsonObject).toString()
    }
    
}
