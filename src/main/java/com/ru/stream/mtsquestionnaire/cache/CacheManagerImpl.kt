/*
 * Stores, loads and deletes the poll list as one binary cache entry keyed by pollsName. Polls are
 * wrapped in a CachablePolls object, which encodes itself for writing and is filled in place when
 * read. Each call builds a fresh BinaryCacheStrategy, so the lateinit strategy is always set
 * before it is used.
 */
package com.ru.stream.mtsquestionnaire.cache

import android.content.Context
import com.ru.stream.mtsquestionnaire.cache.strategies.BinaryCacheStrategy
import com.ru.stream.mtsquestionnaire.cache.strategies.CacheStrategy
import com.ru.stream.mtsquestionnaire.data_models.CachablePolls
import com.ru.stream.mtsquestionnaire.data_models.Poll

internal class CacheManagerImpl(private val context: Context) : CacheManager {

    private val pollsName: String = "Polls"

    private lateinit var strategy: CacheStrategy

    override fun cachePolls(polls: List<Poll>) {
        strategy = BinaryCacheStrategy(context)

        val pollsProxy = CachablePolls()

        pollsProxy.polls.addAll(polls)

        strategy.cache(pollsName, pollsProxy)
    }

    override fun getPolls(): MutableList<Poll> {
        strategy = BinaryCacheStrategy(context)

        val pollsProxy = CachablePolls()

        strategy.fromCache(pollsName, pollsProxy)

        // Returns the wrapper's list as filled by the decoder.
        return pollsProxy.polls
    }

    override fun removePolls() {
        strategy = BinaryCacheStrategy(context)

        strategy.removeFromCache(pollsName)
    }
}
