/*
 * Fetches a poll by building the request and sending it through a NetworkService created for this
 * call with the caller's timeout. The parsed PollResponse is then passed to action.
 */
package com.ru.stream.mtsquestionnaire.network.services

import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.network.common.ResponseParser
import com.ru.stream.mtsquestionnaire.network.requests.PollRequest
import com.ru.stream.mtsquestionnaire.network.responses.PollResponse

internal class PollServiceImpl(
    val httpsSupport: HttpsSupport
): PollService {

    override fun getPoll(
        appData: AppData,
        events: List<String>,
        requestTimeout: Long,
        action: (PollResponse) -> Unit
    ) {
        val request = PollRequest(appData, events)
        // A new NetworkService is created per call, so each request carries its own timeout.
        val service = NetworkService(httpsSupport, requestTimeout)

        service.execute(request.makePostRequest()) {
            action.invoke(ResponseParser().parseResponse(it, PollResponse::class.java))
        }
    }
}
