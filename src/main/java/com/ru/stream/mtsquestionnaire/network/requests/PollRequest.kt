/*
 * Builds the poll request, whose JSON body carries a random request_id, the app metadata and the
 * list of event names.
 */
package com.ru.stream.mtsquestionnaire.network.requests

import com.ru.stream.mtsquestionnaire.data_models.AppData
import java.util.UUID

/**
 * Запрос опроса
 */
internal class PollRequest(appData: AppData, events: List<String>): SDKRequest() {

    /**
     * The escaped dollar makes the literal text $requestId the query parameter name, and its value
     * is a UUID drawn separately from the body's request_id.
     */
    override val url: String = RequestUrl.GET_POLL.url + "?\$requestId=" + UUID.randomUUID()

    init {
        addProperty("request_id", UUID.randomUUID().toString())
        addProperty("metadata", appData)
        addProperty("events", events)
    }
}
