/*
 * Declares the logging strategy contract, plus the name constants that implementations return as
 * name and pass to UploadLogWorker.onceRun.
 */
package com.sollazo.loggy.strategy

import java.io.FileNotFoundException

const val STRATEGY_REALTIME = "realtime"

const val STRATEGY_FILE = "file"

interface LoggerStrategy {
    val name: String
    @Throws(FileNotFoundException::class)
    suspend fun getLogs(): List<String>
    suspend fun log(message: String)
    /**
     * Callers may omit lines, which then defaults to null.
     */
    suspend fun clear(lines: List<String>? = null)
    suspend fun sendLogs()
}
