package com.ru.stream.mtsquestionnaire.network.requests

import okhttp3.MediaType

/**
 * Must end with a slash, because RequestUrl paths are appended to it directly. The setting points
 * runs and tests at another server.
 */
internal val baseUrl = System.getProperty("sollazo.survey.url", "https://survey.example/")

internal val JSON = MediaType.get("application/json; charset=utf-8")
