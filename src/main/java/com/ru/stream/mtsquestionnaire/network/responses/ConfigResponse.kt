/*
 * Server reply for the configuration call; Gson fills result from the JSON field named config.
 */
package com.ru.stream.mtsquestionnaire.network.responses

import com.google.gson.annotations.SerializedName
import com.ru.stream.mtsquestionnaire.data_models.Config

internal class ConfigResponse: SDKResponse<Config>() {
    @SerializedName("config")
    override var result: Config? = null
}
