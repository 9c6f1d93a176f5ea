package com.ru.stream.mtsquestionnaire.network.services

import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.network.responses.PollResponse

internal interface PollService {
    /**
     * Sends events and asks for a poll to show; requestTimeout is in seconds.
     */
    fun getPoll(appData: AppData, events: List<String>, requestTimeout: Long, action: (PollResponse) -> Unit)
}
