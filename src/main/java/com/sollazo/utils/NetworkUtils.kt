package com.sollazo.utils

import android.content.Context

object NetworkUtils {

    /**
     * True while the active network is connected; false with no active network.
     */
    @JvmStatic
    fun isOnline(context: Context): Boolean {
        return Connectivity.isConnected(context)
    }
}
