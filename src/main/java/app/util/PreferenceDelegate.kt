/*
 * Property delegate backed by MMKV: reads pick the MMKV getter from the default value's type,
 * while writes accept only Boolean values.
 */
package app.util

import com.tencent.mmkv.MMKV
import kotlin.reflect.KProperty

class PreferenceDelegate<T>(
    private val key: String,
    private val defaultValue: T,
    private val mmkv: MMKV = MMKV.defaultMMKV()
) {

    @Suppress("UNCHECKED_CAST")
    operator fun getValue(thisRef: Any, property: KProperty<*>): T {
        // Dispatch is on the default's runtime type, e.g. a default of 0 reads with getInt; a null
        // or other-typed default throws.
        return when (defaultValue) {
            is Int -> mmkv.getInt(key, defaultValue)
            is Long -> mmkv.getLong(key, defaultValue)
            is Float -> mmkv.getFloat(key, defaultValue)
            is Boolean -> mmkv.getBoolean(key, defaultValue)
            is String -> mmkv.getString(key, defaultValue)
            else -> throw IllegalArgumentException("不支持的类型")
        } as T
    }

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Boolean) {
        mmkv.putBoolean(key, value)
    }
}
