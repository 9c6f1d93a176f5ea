@file:JvmName("LoggerStrategyKt")

package com.sollazo.loggy.strategy

/**
 * These names identify each strategy and are passed to UploadLogWorker.onceRun.
 */
const val STRATEGY_REALTIME = "realtime"

const val STRATEGY_FILE = "file"
