/*
 * Uploads the logs held by a named logger strategy as a one-time background job. onceRun enqueues
 * a request that carries the strategy name as input data. doWork reads that name, gets the
 * strategy through the Loggy client, reads its logs, and sends them to the client's configured
 * user and url. A missing strategy, a thrown upload or an error response gives failure, so the
 * logs stay in place. No logs or an empty user gives success without any upload.
 */
package com.sollazo.loggy.worker

import android.content.Context
import android.util.Log

import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.workDataOf

import com.sollazo.loggy.Loggy
import com.sollazo.loggy.network.LogUploaderConfig
import com.sollazo.loggy.network.LogUploaderImpl

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

public const val STRATEGY_NAME_PARAM: String = "type"

public class UploadLogWorker(
    appContext: Context,
    workerParameters: WorkerParameters
) : CoroutineWorker(appContext, workerParameters) {

    public override suspend fun doWork(): Result {
        // Input built by onceRun always carries the name; otherwise the "file" strategy is used.
        val strategyName = inputData.getString(STRATEGY_NAME_PARAM) ?: "file"
        val loggyClient = Loggy.provideLoggyClient()
        val strategy = loggyClient.getLoggerStrategy(strategyName)

        Log.d("UploadLogWorker", "Start log uploading...")

        // Failure is not retried by WorkManager, so this run simply ends.
        if (strategy == null) {
            return Result.failure()
        }

        val logs = strategy.getLogs()

        if (logs.isEmpty()) {
            Log.d("UploadLogWorker", "No logs")
            return Result.success()
        }

        val user = loggyClient.settings.user
        // Logs are neither uploaded nor cleared here, so a later run with a user set can still
        // send them.
        if (user.isEmpty()) {
            Log.d("UploadLogWorker", "empty user id")
            return Result.success()
        }
        val uploadConfig = LogUploaderConfig(
            user = user,
            url = loggyClient.settings.url
        )
        val uploader = LogUploaderImpl()
        // A thrown exception becomes a failure before clear is reached, so the logs are kept.
        val response = try {
            uploader.upload(logs, uploadConfig)
        } catch (err: Exception) {
            Log.d("UploadLogWorker", "Upload failed: ${err.message}")
            return Result.failure()
        }

        if (response.isError) {
            Log.d("UploadLogWorker", "Upload failed...")
            Log.d(
                "UploadLogWorker",
                "Error info: ${response.responseCode}, ${response.responseMessage}"
            )
            return Result.failure()
        }

        // Uploaded logs are cleared asynchronously, outside the worker's lifetime; lines written
        // since they were read stay for a later run.
        GlobalScope.launch {
            strategy.clear(logs)
        }

        Log.d("UploadLogWorker", "Upload finished...")

        return Result.success()
    }

    public companion object {
        /**
         * Each call enqueues a separate request; calls made in a row are not merged into one.
         */
        public fun onceRun(type: String, context: Context) {
            // The work waits for a non-roaming network and a battery that is not low.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.NOT_ROAMING)
                .setRequiresBatteryNotLow(true)
                .build()

            val request =
                OneTimeWorkRequestBuilder<UploadLogWorker>()
                    .setConstraints(constraints)
                    .setInputData(workDataOf(STRATEGY_NAME_PARAM to type))
                    .build()

            WorkManager.getInstance(context).enqueue(request)
        }
    }
}
