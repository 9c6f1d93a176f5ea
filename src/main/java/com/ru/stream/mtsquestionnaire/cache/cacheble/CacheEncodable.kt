package com.ru.stream.mtsquestionnaire.cache.cacheble

internal interface CacheEncodable {
    /**
     * The bytes a cache strategy stores.
     */
    fun toCache(): ByteArray
}
