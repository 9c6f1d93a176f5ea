/*
 * Network callback for Lollipop and later. It notifies subscribers through the delegate each time
 * a matching network becomes available, while losing a network is only logged.
 */
package com.ru.stream.mtsquestionnaire.connections

import android.net.ConnectivityManager
import android.net.Network
import android.os.Build
import androidx.annotation.RequiresApi
import com.ru.stream.mtsquestionnaire.common.TnpsLogger

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class TnpsNetworkCallback(private val delegate: NotifySubscribers) : ConnectivityManager.NetworkCallback()  {
    override fun onAvailable(network: Network) {
        super.onAvailable(network)
        TnpsLogger.log(1, "SDK_NETWORK_LISTENER", "onAvailable ${Thread.currentThread()}")
        // This runs once per available network, so several networks can each trigger a separate
        // notification.
        delegate.notifySubscribers()
    }

    override fun onLost(network: Network) {
        super.onLost(network)
        TnpsLogger.log(1, "SDK_NETWORK_LISTENER", "onLost ${Thread.currentThread()}")
    }
}
