package com.ru.stream.mtsquestionnaire.config

internal interface ConfigManager {
    /**
     * Fetches the SDK config from the server unless it has been fetched or a fetch is under way.
     */
    fun requestConfig()
}
