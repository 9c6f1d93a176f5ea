/*
 * Takes event ids; EventWorkerImpl batches them into poll requests.
 */
package com.ru.stream.mtsquestionnaire.events

internal interface EventWorker {
    fun addEvent(eventId: String)
}
