package com.ru.stream.mtsquestionnaire.data_models

import com.google.gson.annotations.SerializedName

/**
 * Модель данных для хранения опроса, который необходимо показать
 */
data class PollToShow(@SerializedName("config_id") var id: String,
                      @SerializedName("url") var url: String,
                      @SerializedName("display_delay") var displayDelay: Long,
                      @SerializedName("expiration_timeout") var expirationTimeout: Long)
