package com.sollazo.loggy.repository

import java.io.FileNotFoundException

interface LoggyRepository {

    suspend fun write(line: String)

    /**
     * With lines (as readAll gave them), only those are removed and lines written since are kept;
     * without, everything is removed.
     */
    suspend fun clear(lines: List<String>? = null)

    /**
     * Declared for Java callers; Kotlin itself never forces catching this.
     */
    @Throws(FileNotFoundException::class)
    suspend fun readAll(): List<String>

    suspend fun hasLogs(): Boolean
}
