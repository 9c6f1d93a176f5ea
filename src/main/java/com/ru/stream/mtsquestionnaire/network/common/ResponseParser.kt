package com.ru.stream.mtsquestionnaire.network.common

import com.google.gson.Gson
import com.ru.stream.mtsquestionnaire.network.responses.RawResponse
import com.ru.stream.mtsquestionnaire.network.responses.SDKResponse

internal class ResponseParser {

    /**
     * Reads the response body as JSON into a new clazz. When the request failed, the result is
     * empty and its resultCode is the error's code; a missing or unreadable body gives UNKNOWN.
     */
    fun <T : SDKResponse<*>> parseResponse(raw: RawResponse, clazz: Class<T>): T {
        raw.error?.let { return failed(clazz, it) }
        return try {
            raw.response!!.use { Gson().fromJson(it.body()!!.string(), clazz)!! }
        } catch (e: Exception) {
            failed(clazz, NetworkError.UNKNOWN)
        }
    }

    private fun <T : SDKResponse<*>> failed(clazz: Class<T>, error: NetworkError): T =
        clazz.getDeclaredConstructor().newInstance().apply { resultCode = error.code }
}
