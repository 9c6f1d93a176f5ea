/*
 * Stores polls as Gson JSON bytes in the cache strategy's charset and restores them by parsing
 * such bytes, appending the parsed polls to the existing list.
 */
package com.ru.stream.mtsquestionnaire.data_models

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.ru.stream.mtsquestionnaire.cache.cacheble.Cachable
import com.ru.stream.mtsquestionnaire.cache.strategies.BinaryCacheStrategy

/**
 * Реализация [Cachable] интерфейса для хранения опросов
 * @see Cachable
 */
class CachablePolls : Cachable{
    @SerializedName("polls")
    val polls : MutableList<Poll> = mutableListOf()

    override fun toCache(): ByteArray {
        return Gson().toJson(this).toByteArray(BinaryCacheStrategy.charset)
    }

    override fun fromCache(data: ByteArray?) {
        // Null or malformed data throws inside the try and falls back to an empty instance, so no
        // polls are added.
        val cachedPolls: CachablePolls = try {
            Gson().fromJson(String(data!!, BinaryCacheStrategy.charset), this.javaClass)
        } catch (exc: Exception){
            CachablePolls()
        }
        update(cachedPolls)
    }

    private fun update(newValue : CachablePolls){
        // Appends rather than replaces, so loading the same data twice duplicates every poll.
        polls.addAll(newValue.polls)
    }
}
