/*
 * Applies remote logging settings sent in a push data map whose "action" is "debug.set_state",
 * compared in lower case. handle reads the optional "enabled" and "level" keys on their own and
 * passes each to Logger. It then always applies a sending mode, so a message without "type" still
 * turns off both realtime and scheduled sending.
 */
package com.sollazo.service.notification.handler

import com.sollazo.Logger
import com.sollazo.loggy.LogLevel
import java.util.Locale
import timber.log.Timber

class RemoteLogNotificationHandler : HandlerStrategy {

    override fun isSpecifyBy(data: Map<String, String>): Boolean {
        return data.containsKey("action") && data["action"]!!.lowercase(Locale.getDefault()) == "debug.set_state"
    }

    override fun handle(data: Map<String, String>) {
        if(data.containsKey("enabled")) {
            // Kotlin's String?.toBoolean is true only for "true" in any case, so "1", "yes" or an
            // empty value disable sending.
            val isEnabled = data["enabled"].toBoolean()
            Logger.enableSendLogs(isEnabled)
        }
        val levelsFlag = if(data.containsKey("level")) data["level"] else null
        levelsFlag?.let {
            Logger.setLogLevel(parseLogLevel(it))
        }

        // A missing "type" counts as "none", and any other value, such as "daily", falls to the
        // else branch, which turns on scheduled sending.
        val type = if(data.containsKey("type")) data["type"] else "none"
        when(type) {
            "realtime" -> {
                    Logger.enableRealtime(true)
                    Logger.enableSendBySchedule(false)
                }
            "none" -> {
                    Logger.enableRealtime(false)
                    Logger.enableSendBySchedule(false)
                }
            else -> {
                    Logger.enableRealtime(false)
                    Logger.enableSendBySchedule(true)
                }
        }

    }

    /**
     * Builds a flag set from a "|"-separated list of enum names, upper-cased first. If the text
     * contains the ALL value anywhere, only the ALL flag is returned. Unknown or space-padded
     * names such as " WARN" make valueOf throw, so they are logged and skipped. An empty string
     * yields 0.
     */
    private fun parseLogLevel(level: String): Int {
        var flags = 0
        val logLevel = level.uppercase(Locale.getDefault())

        if(logLevel.indexOf(LogLevel.ALL.value) > -1) {
            return LogLevel.ALL.flag
        } else {
            for(item in logLevel.split("|")) {
                try {
                    flags = flags or LogLevel.valueOf(item).flag
                } catch (ex: IllegalArgumentException) {
                    Timber.d(ex)
                }
            }
        }

        return flags
    }
}
