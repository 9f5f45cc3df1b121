/*
 * Holds a response's return code, message and JSON object payload.
 */
package com.norlabex.weishuo.bean

import com.google.gson.JsonObject

data class BaseBean(
    val retCode: Int,
    val message: String,
    val data: JsonObject
)
