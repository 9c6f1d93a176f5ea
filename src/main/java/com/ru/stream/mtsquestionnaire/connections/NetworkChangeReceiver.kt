/*
 * Handles connectivity broadcasts on older platforms. It looks up the active network and notifies
 * subscribers through the delegate only when that network is connected.
 */
package com.ru.stream.mtsquestionnaire.connections

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import com.ru.stream.mtsquestionnaire.common.TnpsLogger

class NetworkChangeReceiver(private val delegate: NotifySubscribers) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        TnpsLogger.log(1, "SDK_NETWORK_LISTENER", "broadcast receive $context ${Thread.currentThread()}")
        val cm = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val networkInfo = cm?.activeNetworkInfo

        TnpsLogger.log(1,
            "SDK_NETWORK_LISTENER",
            "NetworkInfo -> $networkInfo, type -> ${networkInfo?.typeName} ${Thread.currentThread()}")

        // A null context or manager also ends up here, because it makes networkInfo null; in every
        // such case no one is notified.
        if (networkInfo == null) {
            TnpsLogger.log(1, "SDK_NETWORK_LISTENER", "Lost connection ${Thread.currentThread()}")
            return
        } else {
            TnpsLogger.log(1,
                "SDK_NETWORK_LISTENER",
                "isConnectedOrConnecting = ${networkInfo.isConnected} ${Thread.currentThread()}")
            // A network that is only connecting notifies no one; a later broadcast may report it
            // as connected.
            if (networkInfo.isConnected) {
                delegate.notifySubscribers()
            }
        }

    }

}
