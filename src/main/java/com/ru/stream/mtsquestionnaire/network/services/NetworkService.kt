package com.ru.stream.mtsquestionnaire.network.services

import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import com.ru.stream.mtsquestionnaire.network.responses.RawResponse
import okhttp3.OkHttpClient
import okhttp3.Request
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

/**
 * Runs requests over TLS with the client certificate of httpsSupport.
 *
 * @param timeout seconds for connecting, reading and writing each.
 */
internal class NetworkService(httpsSupport: HttpsSupport, timeout: Long = DEFAULT_TIMEOUT) {

    private val client = OkHttpClient.Builder()
        .sslSocketFactory(httpsSupport.sslSocketFactory, httpsSupport.trustManager)
        .connectTimeout(timeout, TimeUnit.SECONDS)
        .readTimeout(timeout, TimeUnit.SECONDS)
        .writeTimeout(timeout, TimeUnit.SECONDS)
        .build()

    /**
     * Runs the request on the caller's thread and calls action before returning: with the response
     * (whatever its HTTP code), or with the error the request failed with.
     */
    fun execute(request: Request, action: (RawResponse) -> Unit) {
        val raw = try {
            RawResponse(client.newCall(request).execute(), null)
        } catch (e: Exception) {
            RawResponse(null, when (e) {
                is UnknownHostException -> NetworkError.UNKNOWNHOST
                is SocketTimeoutException -> NetworkError.TIMEOUT
                is ConnectException, is NoRouteToHostException -> NetworkError.NOTCONNECTED
                else -> NetworkError.UNKNOWN
            })
        }
        action(raw)
    }

    companion object {
        const val DEFAULT_TIMEOUT = 30L
    }
}
