package com.ru.stream.mtsquestionnaire.network.common

/**
 * Why a request failed; code is what a response's resultCode holds then (0 means success).
 */
internal enum class NetworkError(val code: Int) {
    UNKNOWN(-1),
    UNKNOWNHOST(-2),
    TIMEOUT(-3),
    NOTCONNECTED(-4);

    companion object {
        /**
         * Null when code names no error, as 0 (success) does.
         */
        fun getErrorBy(code: Int): NetworkError? = values().firstOrNull { it.code == code }
    }
}
