package com.ru.stream.mtsquestionnaire.connections

/**
 * Told by a NetworkObserver when a network becomes available.
 */
interface ObtainNetworkListener {
    /**
     * True to be removed after the first notification.
     */
    val autoRemove: Boolean

    fun onObtain()
}
