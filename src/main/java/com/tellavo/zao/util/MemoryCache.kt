/*
 * Holds a process-wide store shared through the companion object, capped at 50 entries with least
 * recently used eviction; putting null deletes the key, and remove returns the value it dropped.
 */
package com.tellavo.zao.util

import android.util.LruCache

class MemoryCache {
    companion object {

        private val cache = LruCache<String, Any>(50)

        fun put(key: String, data: Any?) {
            if (data == null) {
                cache.remove(key)
                return
            }
            cache.put(key, data)
        }

        operator fun get(key: String): Any? {
            return cache.get(key)
        }

        fun remove(key: String): Any? {
            val data = cache.get(key)
            cache.remove(key)
            return data
        }
    }
}
