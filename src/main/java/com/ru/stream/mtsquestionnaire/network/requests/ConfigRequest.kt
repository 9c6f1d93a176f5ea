/*
 * Builds the configuration request: its JSON body carries a fresh random request_id and the app
 * metadata.
 */
package com.ru.stream.mtsquestionnaire.network.requests

import com.ru.stream.mtsquestionnaire.data_models.AppData
import java.util.UUID

internal class ConfigRequest(appData: AppData): SDKRequest() {

    override val url: String = RequestUrl.GET_CONFIG.url

    init {
        addProperty("request_id", UUID.randomUUID().toString())
        addProperty("metadata", appData)
    }
}
