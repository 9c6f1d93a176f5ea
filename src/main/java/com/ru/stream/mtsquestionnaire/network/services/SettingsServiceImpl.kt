/*
 * Fetches the SDK configuration by building a ConfigRequest and posting it through a fresh
 * NetworkService. The parsed ConfigResponse is then handed to action.
 */
package com.ru.stream.mtsquestionnaire.network.services

import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.network.common.ResponseParser
import com.ru.stream.mtsquestionnaire.network.requests.ConfigRequest
import com.ru.stream.mtsquestionnaire.network.responses.ConfigResponse

internal class SettingsServiceImpl(
    val httpsSupport: HttpsSupport
): SettingsService {

    override fun getConfig(appData: AppData, action: (ConfigResponse) -> Unit) {
        val request = ConfigRequest(appData)
        // No timeout is passed here, so NetworkService applies whatever default it defines.
        val service = NetworkService(httpsSupport)

        service.execute(request.makePostRequest()) {
            action.invoke(ResponseParser().parseResponse(it, ConfigResponse::class.java))
        }
    }
}
