/*
 * Collects string key-value pairs through chained calls into one JSONObject and serializes it;
 * putting an existing key again replaces its value.
 */
package com.norlabex.weishuo.utils

import org.json.JSONException
import org.json.JSONObject

/**
 * 用于生成 json 格式字符串的工具类，可通过链式方式添加参数。
 * 生成的格式为：{"key":"value","key2":"value2"}
 */
class JsonParams {

    private val jsonObject = JSONObject()

    fun addParams(key: String, value: String): JsonParams {
        jsonObject.put(key, value)
        return this
    }

    @Throws(JSONException::class)
    fun setParams(map: Map<String, String>): JsonParams {
        for ((key, value) in map) {
            jsonObject.put(key, value)
        }
        return this
    }

    /**
     * Serializing does not change the object, so content can be read many times and more pairs can
     * still be added.
     */
    val content: String get() {
        return jsonObject.toString()
    }

}
