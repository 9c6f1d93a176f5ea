/*
 * Holds log-file settings and builds each file's name and path from base name, index and
 * extension.
 */
package com.sollazo.loggy.repository

import java.io.File

data class LoggyFileConfig(val filesDir: File, val baseFileName: String = "loggy", val fileNameExt: String = "log", val maxFileSizeKb: Int = 1 * 1024, val maxFilesNum: Int = 5) {

    fun getFileName(ind: Int = 0): String {
        return StringBuilder().apply {
            append(baseFileName)
            // Index 0 or below has no number, giving loggy.log; index 2 gives loggy.2.log.
            if (ind > 0) append(".$ind")
            append(".$fileNameExt")
        }.toString()
    }

    fun getFile(ind: Int = 0): File {
        return File(filesDir, getFileName(ind))
    }
}
