package com.ru.stream.mtsquestionnaire.connections

/**
 * Lets the network receivers tell ConnectionChecker's listeners that a network is available.
 */
interface NotifySubscribers {
    fun notifySubscribers()
}
