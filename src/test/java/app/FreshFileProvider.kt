package app

import androidx.core.content.FileProvider

/**
 * androidx FileProvider keeps its paths in a static cache. Robolectric keeps statics from one test to the next, so
 * the cache stays rooted in an earlier test's temporary directories: a test that shares files clears it first.
 */
object FreshFileProvider {
    fun clear() {
        val cache = FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null)
        synchronized(cache) { (cache as MutableMap<*, *>).clear() }
    }
}
