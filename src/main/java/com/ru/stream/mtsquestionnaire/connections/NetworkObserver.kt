/*
 * Contract for starting and stopping connectivity watching and for managing listeners told of
 * reconnection.
 */
package com.ru.stream.mtsquestionnaire.connections

interface NetworkObserver {

    fun startObserving()

    fun stopObserving()

    fun addObtainNetworkListener(listener: ObtainNetworkListener)

    fun removeObtainNetworkListener(listener: ObtainNetworkListener)

}
