/*
 * Contract for keyed caches: cache reports success, while fromCache pushes stored data into the
 * given decoder instead of returning it.
 */
package com.ru.stream.mtsquestionnaire.cache.strategies

import com.ru.stream.mtsquestionnaire.cache.cacheble.CacheDecodable
import com.ru.stream.mtsquestionnaire.cache.cacheble.CacheEncodable

internal interface CacheStrategy {
    fun cache(name: String, data: CacheEncodable): Boolean
    fun fromCache(name: String, data: CacheDecodable)
    fun removeFromCache(name: String)
    fun clearAllCache()
}
