package com.ru.stream.mtsquestionnaire.events

/**
 * Events registered before initialize are kept and handed to the worker when it comes.
 */
internal class EventManagerImpl : EventManager {

    private var worker: EventWorker? = null
    private val waitingEvents = mutableListOf<String>()

    override fun initialize(worker: EventWorker) {
        this.worker = worker
        waitingEvents.forEach { worker.addEvent(it) }
        waitingEvents.clear()
    }

    override fun registerEvent(eventId: String) {
        worker?.addEvent(eventId) ?: waitingEvents.add(eventId)
    }
}
