/*
 * Routes log writes, clearing, reading and sending to a logger strategy that a provider looks up
 * by name, and schedules a periodic upload worker through WorkManager. The flag properties write
 * through to the shared settings object, and toggling isScheduled enqueues or cancels the unique
 * periodic work. log, clearLogs and sendLogs launch on a Main-bound scope, switch to IO and pick
 * the strategy only then, so an isRealtime change also affects jobs that are still pending.
 * getLogs runs in the caller's coroutine instead.
 */
package com.sollazo.loggy

import android.annotation.SuppressLint
import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.sollazo.loggy.strategy.LoggerStrategy
import com.sollazo.loggy.strategy.provider.LoggerStrategyProvider
import com.sollazo.loggy.worker.UploadLogWorker
import java.io.FileNotFoundException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * With the UTC zone set below, the trailing Z always prints +0000.
 */
private const val DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ssZ"
/**
 * Used as the unique work name both when enqueuing and when cancelling, so both calls act on the
 * same work.
 */
private const val WORKER_TAG = "LOGGY_WORKER"

class LoggyClient(
    private val loggerStrategyProvider: LoggerStrategyProvider,
    val settings: LoggySettings,
    context: Context
) {

    /**
     * Parent of every coroutine that log, clearLogs and sendLogs launch.
     */
    private val job: CompletableJob = Job()
    private val scope = CoroutineScope(Dispatchers.Main + job)

    private val workManager = WorkManager.getInstance(context)

    @SuppressLint("SimpleDateFormat")
    private val dateFormat: SimpleDateFormat = SimpleDateFormat(
        DATETIME_FORMAT
    ).apply {
        timeZone = TimeZone.getTimeZone("UTC")
    }

    var isScheduled: Boolean
        get() = settings.isScheduled
        set(value) {
            // The settings are updated before the work is registered or cancelled.
            settings.isScheduled = value
            if (value) {
                registerPeriodicWorkers()
            } else {
                unregisterWorkers()
            }
        }
    var isSentAfterCall: Boolean
        get() = settings.isSentAfterCall
        set(value) { settings.isSentAfterCall = value }
    var isRealtime: Boolean
        get() = settings.isRealtime
        set(value) { settings.isRealtime = value }

    /**
     * A non-null overrideName skips the isRealtime choice. A null result means the provider has no
     * strategy for that name, and callers then do nothing.
     */
    fun getLoggerStrategy(overrideName: String? = null): LoggerStrategy? =
        if (overrideName != null) {
            loggerStrategyProvider.getStrategy(overrideName)
        } else {
            loggerStrategyProvider.getStrategy(if (isRealtime) {
                "realtime"
            } else {
                "file"
            })
        }

    private fun registerPeriodicWorkers() {
        val networkConstraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.NOT_ROAMING)
            .build()

        // workerPeriod supplies the repeat interval and its time unit. The input data always asks
        // for the "file" type, whatever isRealtime is.
        val worker =
            PeriodicWorkRequest.Builder(
                UploadLogWorker::class.java,
                settings.workerPeriod.first,
                settings.workerPeriod.second
            ).setConstraints(networkConstraints)
                .setInputData(workDataOf("type" to "file"))
                .build()

        // With KEEP, existing work under this name stays as it is, so a changed workerPeriod takes
        // effect only after the work is cancelled.
        workManager.enqueueUniquePeriodicWork(
            WORKER_TAG,
            ExistingPeriodicWorkPolicy.KEEP,
            worker
        )
    }

    private fun unregisterWorkers() {
        workManager.cancelUniqueWork(WORKER_TAG)
    }

    fun log(
        level: String,
        tag: String,
        line: String,
    ) {
        // The timestamp is taken on the caller's thread, so it records the moment log was called,
        // not when the IO write runs. SimpleDateFormat is not thread-safe, so callers take turns.
        val formattedTimestamp = synchronized(dateFormat) { dateFormat.format(Date()) }
        // The fields are tab-separated in the order timestamp, level, tag, line.
        val content = "${formattedTimestamp}\t${level}\t${tag}\t${line}"
        scope.launch {
            withContext(Dispatchers.IO) {
                // With no strategy available, the line is dropped silently.
                val loggerStrategy = getLoggerStrategy() ?: return@withContext
                loggerStrategy.log(content)
            }
        }
    }

    fun clearLogs() {
        scope.launch {
            withContext(Dispatchers.IO) {
                val loggerStrategy = getLoggerStrategy() ?: return@withContext
                loggerStrategy.clear()
            }
        }
    }

    /**
     * Returns null when there is no strategy. A FileNotFoundException from the strategy reaches
     * the caller.
     */
    @Throws(FileNotFoundException::class)
    suspend fun getLogs(): List<String>? =
        getLoggerStrategy()?.getLogs()

    fun sendLogs() {
        // When isSentAfterCall is false, the call does nothing.
        if (isSentAfterCall) {
            scope.launch {
                withContext(Dispatchers.IO) {
                    val loggerStrategy = getLoggerStrategy() ?: return@withContext
                    loggerStrategy.sendLogs()
                }
            }
        }
    }
}
