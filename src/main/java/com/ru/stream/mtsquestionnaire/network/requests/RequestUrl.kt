/*
 * Relative endpoint paths, appended to the base URL, so none has a leading slash.
 */
package com.ru.stream.mtsquestionnaire.network.requests

internal enum class RequestUrl(val url: String) {
    GET_CONFIG("api/client/v1/configuration"),
    GET_POLL("api/client/v1/polls")
}
