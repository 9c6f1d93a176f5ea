package com.ru.stream.mtsquestionnaire.cache.cacheble

/**
 * A value that can be both written to and read back from a cache strategy.
 */
internal interface Cachable : CacheEncodable, CacheDecodable
