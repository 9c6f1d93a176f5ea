package com.sollazo.loggy

private const val DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ssZ"
private const val WORKER_TAG = "LOGGY_WORKER"
