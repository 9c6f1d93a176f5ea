package com.sollazo.loggy.repository

import java.io.FileNotFoundException

interface LoggyRepository {

    suspend fun write(line: String)

    suspend fun clear()

    /**
     * Declared for Java callers; Kotlin itself never forces catching this.
     */
    @Throws(FileNotFoundException::class)
    suspend fun readAll(): List<String>

    suspend fun hasLogs(): Boolean
}
