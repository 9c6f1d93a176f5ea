/*
 * Answers questions about the device's active network by reading ConnectivityManager's active
 * NetworkInfo fresh on every call, with no cached state. The yes/no checks all start from
 * getNetworkInfo and treat a missing network as not connected. isConnectedFast adds a speed
 * judgement from the transport type and radio subtype. getNetworkType builds a readable label by
 * combining the mobile check with the subtype name table in getMobileNetworkName.
 */
package com.sollazo.utils

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager

object Connectivity {
    fun getNetworkInfo(context: Context): NetworkInfo? {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Null when there is no active network; every caller below handles that case.
        return cm.activeNetworkInfo
    }

    fun isConnected(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info?.isConnected ?: false
    }

    fun isConnectedWifi(context: Context): Boolean {
        val info = getNetworkInfo(context)
        // The safe call short-circuits, so info is smart-cast to non-null by the time its type is
        // read.
        return info?.isConnected == true && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun isConnectedMobile(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info?.isConnected == true && info.type == ConnectivityManager.TYPE_MOBILE
    }

    fun isConnectedFast(context: Context): Boolean {
        val info = getNetworkInfo(context)
        return info?.isConnected == true &&
                isConnectionFast(info.type, info.subtype)
    }

    fun getMobileNetworkName(context: Context): String {
        // A null NetworkInfo makes subtype null, which matches none of the branches and gives
        // "unknown"; the subtype is read without checking the network type.
        val subtype = getNetworkInfo(context)?.subtype

        if (subtype == TelephonyManager.NETWORK_TYPE_1xRTT) {
            return "1xRTT"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_CDMA) {
            return "CDMA"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_EDGE) {
            return "EDGE"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_EVDO_0) {
            return "EVDO_0"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_EVDO_A) {
            return "EVDO_A"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_GPRS) {
            return "GPRS"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_HSDPA) {
            return "HSDPA"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_HSPA) {
            return "HSPA"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_HSUPA) {
            return "HSUPA"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_UMTS) {
            return "UMTS"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_EHRPD) {
            return "EHRPD"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_EVDO_B) {
            return "EVDO_B"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_HSPAP) {
            return "HSPAP"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_IDEN) {
            return "IDEN"
        } else if (subtype == TelephonyManager.NETWORK_TYPE_LTE) {
            return "LTE"
        }
        // Any subtype not listed above, for example NETWORK_TYPE_UNKNOWN, also ends up here.
        return "unknown"
    }

    fun getNetworkType(context: Context): String {
        // Every other case, including no active network at all, is reported as "wifi"; a connected
        // LTE network gives "mobile (LTE)".
        if (isConnectedMobile(context)) {
            return "mobile (${getMobileNetworkName(context)})"
        } else {
            return "wifi"
        }
    }

    // Return true if the connection is fast enough
    private fun isConnectionFast(type: Int, subType: Int): Boolean {
        // Mobile links are judged by subtype: EDGE returns false and LTE returns true; a mobile
        // subtype missing from both lists falls out of the inner when and reaches the final false.
        when (type) {
            ConnectivityManager.TYPE_MOBILE -> {

                when (subType) {

                    TelephonyManager.NETWORK_TYPE_1xRTT,
                    TelephonyManager.NETWORK_TYPE_CDMA,
                    TelephonyManager.NETWORK_TYPE_EDGE,
                    TelephonyManager.NETWORK_TYPE_GPRS,
                    TelephonyManager.NETWORK_TYPE_IDEN,
                    TelephonyManager.NETWORK_TYPE_UNKNOWN ->
                        return false

                    TelephonyManager.NETWORK_TYPE_EVDO_0,
                    TelephonyManager.NETWORK_TYPE_EVDO_A,
                    TelephonyManager.NETWORK_TYPE_EVDO_B,
                    TelephonyManager.NETWORK_TYPE_EHRPD,
                    TelephonyManager.NETWORK_TYPE_HSDPA,
                    TelephonyManager.NETWORK_TYPE_HSPA,
                    TelephonyManager.NETWORK_TYPE_HSUPA,
                    TelephonyManager.NETWORK_TYPE_UMTS,
                    TelephonyManager.NETWORK_TYPE_HSPAP,
                    TelephonyManager.NETWORK_TYPE_LTE
                        -> return true
                }
            }

            // Wi-Fi counts as fast whatever its subtype; any other transport type returns false
            // below.
            ConnectivityManager.TYPE_WIFI -> return true
        }
        return false
    }
}
