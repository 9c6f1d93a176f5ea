/*
 * Pairs an OkHttp response with a network error; either may be null.
 */
package com.ru.stream.mtsquestionnaire.network.responses

import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import okhttp3.Response

internal class RawResponse(
    val response: Response?,
    val error: NetworkError?
)
