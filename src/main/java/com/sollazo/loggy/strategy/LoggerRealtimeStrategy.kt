package com.sollazo.loggy.strategy

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.sollazo.loggy.LoggySettings
import com.sollazo.loggy.network.LogUploaderConfig
import com.sollazo.loggy.network.LogUploaderImpl
import com.sollazo.loggy.repository.LoggyRepository
import com.sollazo.loggy.worker.UploadLogWorker
import java.io.FileNotFoundException

class LoggerRealtimeStrategy
    (
    private val context: Context,
    private val repository: LoggyRepository,
    private val settings: LoggySettings
) : LoggerStrategy {

    private val logUploader by lazy {LogUploaderImpl()}

    override suspend fun log(message: String) {
        // Online messages go straight to the server; offline ones, and those the upload fails on, are
        // stored.
        if (isConnectedToInternet()) {
            sendToServer(message)
        } else {
            repository.write(message)
        }
    }

    private suspend fun sendToServer(message: String) {
        // The user and url are read from settings on every send.
        val configuration = LogUploaderConfig(settings.user, settings.url)
        try {
            if (logUploader.upload(listOf(message), configuration).isSuccess) return
        } catch (e:Exception) {
            // A failed upload keeps the message locally, as when offline
        }
        repository.write(message)
    }


    private fun isConnectedToInternet(): Boolean {
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = connectivityManager.activeNetworkInfo
        // A null active network counts as offline, while a network still connecting counts as
        // online.
        return activeNetwork?.isConnectedOrConnecting == true
    }

    override suspend fun sendLogs() {
        // Only the stored backlog (offline messages and failed uploads) is handed to the worker.
        if (repository.hasLogs()) {
            UploadLogWorker.onceRun(STRATEGY_REALTIME, context)
        }
    }

    override suspend fun clear(lines: List<String>?) {
        repository.clear(lines)
    }

    @Throws(FileNotFoundException::class)
    override suspend fun getLogs(): List<String> {
        return repository.readAll()
    }

    override val name get() = STRATEGY_REALTIME
}
