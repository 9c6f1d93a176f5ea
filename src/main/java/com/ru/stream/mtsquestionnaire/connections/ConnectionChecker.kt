/*
 * Watches connectivity and notifies registered listeners when a network becomes available. Below
 * Lollipop it registers a broadcast receiver for connectivity changes; from Lollipop on it
 * registers a callback for networks with internet capability. Both forward to the same delegate.
 * startObserving must run before stopObserving, because the lateinit fields it unregisters are set
 * only there.
 */
package com.ru.stream.mtsquestionnaire.connections

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.ConnectivityManager.CONNECTIVITY_ACTION
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.LOLLIPOP

class ConnectionChecker(private val context: Context) : NetworkObserver {

    private lateinit var request: NetworkRequest
    private lateinit var networkListener: NetworkChangeReceiver
    private lateinit var networkCallback: TnpsNetworkCallback

    private val conn = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    private val subscribers = mutableListOf<ObtainNetworkListener>()
    private val delegate = object : NotifySubscribers {
        override fun notifySubscribers() {
            // Loops over a copy, so removing autoRemove listeners, or onObtain adding or removing
            // subscribers, does not disturb the loop. An autoRemove listener is dropped right
            // after its own onObtain runs.
            subscribers.toList().forEach {
                it.onObtain()
                if (it.autoRemove) {
                    subscribers.remove(it)
                }
            }
        }
    }

    override fun startObserving() {
        if (SDK_INT < LOLLIPOP) {
            networkListener = NetworkChangeReceiver(delegate)
            context.registerReceiver(networkListener, IntentFilter(CONNECTIVITY_ACTION))
        } else {
            networkCallback = TnpsNetworkCallback(delegate)
            request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()
            conn.registerNetworkCallback(request, networkCallback)
        }
    }

    override fun stopObserving() {
        if (SDK_INT < LOLLIPOP) {
            context.unregisterReceiver(networkListener)
        } else {
            conn.unregisterNetworkCallback(networkCallback)
        }

    }

    override fun addObtainNetworkListener(listener: ObtainNetworkListener) {
        subscribers.add(listener)
    }

    override fun removeObtainNetworkListener(listener: ObtainNetworkListener) {
        subscribers.remove(listener)
    }

}
