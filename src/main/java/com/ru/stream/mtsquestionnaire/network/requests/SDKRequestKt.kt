package com.ru.stream.mtsquestionnaire.network.requests

import okhttp3.MediaType

/**
 * Must end with a slash, because RequestUrl paths are appended to it directly.
 */
internal const val baseUrl = "https://survey.example/"

internal val JSON = MediaType.get("application/json; charset=utf-8")
