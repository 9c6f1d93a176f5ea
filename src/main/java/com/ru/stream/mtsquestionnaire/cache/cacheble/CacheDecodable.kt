/*
 * Fills the implementing object from cached bytes, which may be null.
 */
package com.ru.stream.mtsquestionnaire.cache.cacheble

internal interface CacheDecodable {
    fun fromCache(data: ByteArray?)
}
