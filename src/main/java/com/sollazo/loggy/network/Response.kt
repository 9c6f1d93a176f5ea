/*
 * Wraps an HTTP status and body; codes of 400 and above count as errors, so a 302 counts as
 * success.
 */
package com.sollazo.loggy.network

import java.net.HttpURLConnection

data class Response(
    val body: String,
    val responseCode: Int,
    val responseMessage: String
) {

    val isError: Boolean
        get() = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST

    val isSuccess: Boolean
        get() = !isError
}
