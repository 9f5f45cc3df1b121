/*
 * Acts as a Kotlin property delegate that reads and writes one key of the private "user"
 * SharedPreferences file, opened lazily on first use. Each property read goes through get, which
 * picks the typed getter from the runtime type of the default. Each write goes through set, which
 * picks the typed put from the value's type and saves it with apply.
 */
package com.norlabex.weishuo.utils

import android.content.Context
import android.content.SharedPreferences
import com.norlabex.weishuo.DemoApplication
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * description: 自动存取SharedPreferences中的缓存数据
 */
class AutoPreference<T>(val name: String, val default: T) :
    ReadWriteProperty<Any?, T> {

    /**
     * 用户缓存
     */
    val sp: SharedPreferences by lazy { DemoApplication.applicationContext.getSharedPreferences("user", Context.MODE_PRIVATE) }

    override fun getValue(thisRef: Any?, property: KProperty<*>): T {
        return get(name, default)
    }

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        set(name, value)
    }

    @Suppress("UNCHECKED_CAST")
    private fun get(name: String, default: T): T = with(sp) {
        // The default's runtime type chooses the getter, so a default of 0 reads the key as an Int
        // and a default of 0L reads it as a Long.
        val res: Any = when (default) {
            is Int -> getInt(name, default)
            is Float -> getFloat(name, default)
            is Long -> getLong(name, default)
            is Boolean -> getBoolean(name, default)
            is String -> getString(name, default)
            else -> Unit
        }
        res as T
    }

    private fun set(name: String, value: T) {
        with(sp.edit()) {
            when (value) {
                is Int -> putInt(name, value)
                is Float -> putFloat(name, value)
                is Long -> putLong(name, value)
                is Boolean -> putBoolean(name, value)
                is String -> putString(name, value)
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a read right after set already sees the new value.
            apply()
        }
    }
}
