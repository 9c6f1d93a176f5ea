/*
 * Routes app log lines to a lazily created Loggy client, filtering each by level before forwarding
 * the level name, tag text and message. The same client holds the user, level mask and sending
 * modes set by the other methods, so settings and logging share its state.
 */
package com.sollazo

import com.sollazo.loggy.LogLevel
import com.sollazo.loggy.Loggy
import com.sollazo.loggy.LoggyClient

object Logger {

    /**
     * Created on first use, so calling a setter before any logging also creates the client.
     */
    private val loggyClient: LoggyClient by lazy { Loggy.provideLoggyClient() }

    fun setUserId(user: String) {
        loggyClient.settings.user = user
    }

    /**
     * @param level - level of this message, checked against the level set on the logger
     */
    fun log(level: LogLevel, tag: LogTag?, line: String) {
        if (needLog(level)) {
            loggyClient.log(
                level.toString(),
                tag?.toString() ?: "",
                line
            )
        }
    }

    fun log(level: LogLevel, tag: String?, line: String) {
        if (needLog(level)) {
            loggyClient.log(
                level.toString(),
                tag ?: "",
                line
            )
        }
    }

    // A configured level of 0 logs everything; otherwise the level is a bit mask of allowed flags
    @Suppress("SimplifyBooleanWithConstants")
    private fun needLog(logLevel: LogLevel): Boolean {
        val appLog = loggyClient.settings.level
        return when {
            appLog == 0 -> true
            // The bitwise and binds tighter than the comparison: flag 2 with mask 3 gives 2, above
            // 0, so it logs; with mask 5 it gives 0, so it is dropped.
            logLevel.flag and appLog > 0 -> true
            else -> false
        }
    }

    fun d(tag: LogTag?, line: String) {
        log(LogLevel.DEBUG, tag, line)
    }

    fun i(tag: LogTag?, line: String) {
        log(LogLevel.INFO, tag, line)
    }

    fun sendLogs() {
        loggyClient.sendLogs()
    }

    fun enableSendLogs(value: Boolean) {
        loggyClient.isSentAfterCall = value
    }

    fun setLogLevel(level: Int) {
        loggyClient.settings.level = level
    }

    fun enableSendBySchedule(value: Boolean) {
        loggyClient.isScheduled = value
    }

    fun enableRealtime(value: Boolean) {
        loggyClient.isRealtime = value
    }

}
