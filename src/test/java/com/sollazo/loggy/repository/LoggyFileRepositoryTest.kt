/*
 * Tests LoggyFileRepository in a temporary folder. Size-based rotation keeps at most maxFilesNum
 * rotated files besides the current one, readAll returns lines newest first, and clear removes
 * rotated files without touching another base name's file.
 */
package com.sollazo.loggy.repository

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class LoggyFileRepositoryTest {
    @get:Rule
    val dir = TemporaryFolder()

    @Test
    fun rotatesToAtMostMaxFilesNewestFirstAndClearsAll() = runBlocking {
        // a limit of 0 KiB: a file of 1 KiB or more rotates before the next line
        val repository = LoggyFileRepository(LoggyFileConfig(dir.root, maxFileSizeKb = 0, maxFilesNum = 2))
        val realtime = LoggyFileRepository(LoggyFileConfig(dir.root, baseFileName = "realtime"))
        realtime.write("r")
        (1..4).forEach { repository.write("$it".padEnd(1024, '.')) }
        assertEquals(listOf("loggy.1.log", "loggy.2.log", "loggy.log", "realtime.log"), dir.root.list()!!.sorted())
        assertEquals(listOf("4", "3", "2"), repository.readAll().map { it.take(1) })

        repository.clear()
        // clear leaves an empty loggy.log in place and deletes the rotated ones.
        assertEquals(listOf("loggy.log", "realtime.log"), dir.root.list()!!.sorted())
        assertEquals(emptyList<String>(), repository.readAll())
        assertFalse(repository.hasLogs())
        assertEquals(listOf("r"), realtime.readAll())
    }
}
