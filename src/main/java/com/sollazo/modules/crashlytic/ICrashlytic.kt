/*
 * Crash-reporting contract covering user identity setters, logged messages, recorded exceptions
 * and typed custom keys.
 */
package com.sollazo.modules.crashlytic

interface ICrashlytic {
    fun init()

    fun setUserId(id: String)
    fun setUserName(userName: String)
    fun setSipNumber(sip: String)

    fun logCustomMessage(message: String)
    fun logCustomThrowable(throwable: Throwable)
    fun setCustomKey(key: String, value: Any)
}
