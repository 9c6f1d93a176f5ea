/*
 * Sends network requests to the settings and poll services and passes poll-list storage straight
 * to the cache manager. Both network calls read appData, so it must be assigned first. While it is
 * null, each call returns without ever invoking its callback.
 */
package com.ru.stream.mtsquestionnaire.repository

import com.ru.stream.mtsquestionnaire.cache.CacheManager
import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.data_models.Poll
import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import com.ru.stream.mtsquestionnaire.network.responses.ConfigResponse
import com.ru.stream.mtsquestionnaire.network.responses.PollResponse
import com.ru.stream.mtsquestionnaire.network.services.PollService
import com.ru.stream.mtsquestionnaire.network.services.SettingsService

internal class RepositoryImpl(
    private val cacheManager: CacheManager,
    private val settingsService: SettingsService,
    private val pollService: PollService
) : Repository {

    override var appData: AppData? = null

    override fun getConfig(action: (ConfigResponse) -> Unit) {
        appData?.let {
            settingsService.getConfig(it) { configResponse ->
                if (configResponse.result == null)
                    configResponse.resultCode = NetworkError.UNKNOWN.code
                action(configResponse)
            }
        }
    }

    override fun getReadyToShowPoll(
        events: List<String>,
        requestTimeout: Long,
        action: (PollResponse) -> Unit
    ) {
        appData?.let {
            pollService.getPoll(it, events, requestTimeout) { pollResponse ->
                action(pollResponse)
            }
        }
    }

    /**
     * Returns whatever list the cache manager supplies; PollManagerImpl edits that list and writes
     * it back through cachePolls.
     */
    override fun getPolls(): MutableList<Poll> = cacheManager.getPolls()

    override fun cachePolls(polls: MutableList<Poll>) {
        cacheManager.cachePolls(polls)
    }

    override fun removePolls() {
        cacheManager.removePolls()
    }
}
