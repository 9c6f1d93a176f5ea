/*
 * Combines callback-based fetches of configuration and a ready-to-show poll with read, write and
 * clear access to the stored poll list; appData is settable shared state.
 */
package com.ru.stream.mtsquestionnaire.repository

import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.data_models.Poll
import com.ru.stream.mtsquestionnaire.network.responses.ConfigResponse
import com.ru.stream.mtsquestionnaire.network.responses.PollResponse

internal interface Repository {
    var appData: AppData?

    fun getConfig(action: (ConfigResponse) -> Unit)
    fun getReadyToShowPoll(
        events: List<String>,
        requestTimeout: Long,
        action: (PollResponse) -> Unit
    )

    fun getPolls(): MutableList<Poll>

    fun cachePolls(polls: MutableList<Poll>)

    fun removePolls()
}
