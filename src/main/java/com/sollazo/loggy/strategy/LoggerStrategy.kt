package com.sollazo.loggy.strategy

import java.io.FileNotFoundException

interface LoggerStrategy {
    val name: String
    @Throws(FileNotFoundException::class)
    suspend fun getLogs(): List<String>
    suspend fun log(message: String)
    suspend fun clear(lines: List<String>? = null)
    suspend fun sendLogs()
}
