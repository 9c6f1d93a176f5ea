package com.ru.stream.mtsquestionnaire.events

internal interface EventManager {
    /**
     * Hands registered events to worker from now on, first the ones registered before.
     */
    fun initialize(worker: EventWorker)

    fun registerEvent(eventId: String)
}
