/*
 * Stores each logged message in the repository without trying an immediate upload. sendLogs hands
 * delivery to a one-time UploadLogWorker run, which is tagged with STRATEGY_FILE.
 */
package com.sollazo.loggy.strategy

import android.content.Context
import com.sollazo.loggy.repository.LoggyRepository
import com.sollazo.loggy.worker.UploadLogWorker
import java.io.FileNotFoundException

class LoggerFileStrategy(private val context: Context, private val repository: LoggyRepository) : LoggerStrategy {
    override suspend fun log(message: String) {
        repository.write(message)
    }

    override suspend fun clear(lines: List<String>?) {
        repository.clear(lines)
    }

    @Throws(FileNotFoundException::class)
    override suspend fun getLogs(): List<String> {
        return repository.readAll()
    }

    override suspend fun sendLogs() {
        // Only schedules the worker when stored logs exist, so an empty repository queues no
        // upload run.
        if(repository.hasLogs()) {
            UploadLogWorker.onceRun(STRATEGY_FILE, context)
        }
    }

    override val name get() = STRATEGY_FILE
}
