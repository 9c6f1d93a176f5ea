package com.ru.stream.mtsquestionnaire.cache

import com.ru.stream.mtsquestionnaire.data_models.Poll

/**
 * Keeps the polls that wait to be shown.
 */
internal interface CacheManager {
    fun cachePolls(polls: List<Poll>)
    fun getPolls(): MutableList<Poll>
    fun removePolls()
}
