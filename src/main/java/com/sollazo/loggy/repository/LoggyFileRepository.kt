/*
 * Appends log lines to an active file and rotates it into numbered copies once it passes the size
 * limit. readAll and clear gather the active and numbered files by name prefix and order them by
 * the index the regex extracts. clear folds the kept lines back into the active file and deletes
 * the numbered copies.
 */
package com.sollazo.loggy.repository

import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

class LoggyFileRepository(private val config: LoggyFileConfig): LoggyRepository {

    private var file: File
    private val fileMatchRegex = Regex("""\w+\.(\d+)\.${config.fileNameExt}""", RegexOption.IGNORE_CASE)

    init {
        if (!config.filesDir.exists()) config.filesDir.mkdirs()
        file = config.getFile()
    }

    private fun getLoggyFiles() = getLoggyFileNames().map { File(config.filesDir, it) }

    /**
     * loggy.3.log yields 3; loggy.log does not match and yields 0.
     */
    private fun fileIndex(file: File) = fileMatchRegex.find(file.name)?.groupValues?.get(1)?.toInt() ?: 0

    private fun getLoggyFileNames(): List<String> {
        return config.filesDir.list { _, name ->
            name.startsWith(config.baseFileName)
        }?.toList() ?: emptyList()
    }

    override suspend fun write(line: String) {
        synchronized(this) {
            // Size is counted in whole KB before this line is added. With the 1024 default,
            // rotation starts once the file reaches 1025 KB, so a file can overshoot the limit by
            // one line.
            val fileSizeKb = file.length() / 1024
            if (!file.exists()) file.createNewFile()
            if (fileSizeKb > config.maxFileSizeKb) rotate(file)
            file.appendText(line + "\r\n")
        }
    }

    @Throws(IOException::class)
    private fun rotate(file: File) {
        // The file at maxFilesNum is dropped, indices shift up starting from the top so no rename
        // overwrites another file. The new copy then takes index 1.
        val last = config.getFile(config.maxFilesNum)
        if (last.exists()) last.delete()
        for (i in (config.maxFilesNum - 1) downTo 1 ) {
            val from = config.getFile(i)
            val to = config.getFile(i + 1)
            if (from.exists()) from.renameTo(to)
        }

        // Index 1 is free after the shift, so copying without overwrite does not collide;
        // truncating keeps the active file in place.
        file.copyTo(config.getFile(1), false)
        file.writeText("")
    }

    override suspend fun clear(lines: List<String>?) {
        synchronized(this) {
            // Each given line takes one copy away; the other lines stay, oldest first, in the active file.
            val left = lines?.toMutableList()
            // The highest index is the oldest, so lines come out oldest first.
            val kept = if (left == null) emptyList() else getLoggyFiles().sortedByDescending(::fileIndex)
                .flatMap { it.readLines() }.filter { !left.remove(it) }
            file.writeText(kept.joinToString("") { it + "\r\n" })

            val nonZeroIndexFiles = getLoggyFiles().filter { fileIndex(it) > 0 }

            nonZeroIndexFiles.forEach { it.delete() }
        }
    }

    @Throws(FileNotFoundException::class)
    override suspend fun readAll(): List<String> {
        return mutableListOf<String>().apply {
            // Ascending index puts the active file first, then the older copies.
            getLoggyFiles().sortedBy(::fileIndex).forEach {
                addAll(it.readLines())
            }
        }
    }

    /**
     * Only the active file is checked.
     */
    override suspend fun hasLogs() = file.length() > 10
}
