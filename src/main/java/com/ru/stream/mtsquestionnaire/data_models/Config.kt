package com.ru.stream.mtsquestionnaire.data_models

import com.google.gson.annotations.SerializedName

/**
 * Класс конфигурации SDK
 */
data class Config(@SerializedName("event_registration_timeout") var eventRegistrationTimeout : Long,
                  @SerializedName("request_interval") var requestInterval : Long)
