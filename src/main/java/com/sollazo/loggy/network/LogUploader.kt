/*
 * Contract for sending a batch of log lines and reporting the HTTP result.
 */
package com.sollazo.loggy.network

interface LogUploader {
    fun upload(logs: List<String>, config: LogUploaderConfig): Response
}
