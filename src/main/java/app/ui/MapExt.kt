package app.ui

// ==================== 便捷扩展 ====================
/**
 * 安全地向 HashMap 中添加键值对，仅当值不为空时才添加。
 *
 * @param key 键
 * @param value 值，允许为空或任意类型
 */
inline fun HashMap<String, Any>.putIfNotNull(key: String, value: Any?) {
    // 仅当 value 不为空时才将其放入 map 中
    if (value != null) {
        // Null values are skipped because the map's value type Any is non-null.
        put(key, value)
    }
}
