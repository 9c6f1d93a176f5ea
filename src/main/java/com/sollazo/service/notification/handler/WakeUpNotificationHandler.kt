/*
 * Starts IncomingCallService in the foreground, with action "start_stack", when a "wake_up" push
 * arrives and a set of checks passes. The connection must be fast, at least 5 seconds must have
 * passed since the last push that got through the throttle, and any "ts" must be under 5 minutes
 * old. The phone must also not be ringing or in a call. The throttle timestamp and a lazily
 * fetched TelephonyManager are per-instance state, so the throttle only holds while the same
 * handler instance is reused. When a "caller" key is present, its JSON is parsed into a Caller,
 * with "cameraId" from the same map, and attached as an extra.
 */
package com.sollazo.service.notification.handler

import android.content.Context
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sollazo.LogTag
import com.sollazo.Logger
import com.sollazo.dto.Caller
import com.sollazo.service.IncomingCallService
import com.sollazo.utils.Connectivity
import java.util.Locale
import timber.log.Timber

class WakeUpNotificationHandler(private val context: Context) : HandlerStrategy {

    /**
     * Epoch millis of the last push that passed the connection and throttle checks. It starts at
     * 0, so the first push always passes the throttle.
     */
    private var lastWakeUpPushTs = 0L
    private var mTelephonyManager: TelephonyManager? = null

    override fun isSpecifyBy(data: Map<String, String>): Boolean {
        return data.containsKey("action") && data["action"]!!.lowercase(Locale.getDefault()) == "wake_up"
    }

    override fun handle(data: Map<String, String>) {
        val connectionQuality = getConnectionQuality()
        Logger.i(LogTag.PUSH, "receive wake_up push notification, " +
                "connection quality: $connectionQuality, networkType: ${Connectivity.getNetworkType(context)}")

        if(connectionQuality != "high") {
            return
        }

        // The single reading of the clock is used both for the throttle and for the push-age
        // check.
        val ts = System.currentTimeMillis()
        // Integer division truncates, so 4999 ms gives 4 and is rejected, while 5000 ms gives 5
        // and passes.
        val timeFromLastCall = ((ts - lastWakeUpPushTs) / 1000)
        if(timeFromLastCall < 5) {
            return
        }

        // The window is restarted before the age and call-state checks, so a push rejected later
        // still blocks others for 5 seconds.
        lastWakeUpPushTs = System.currentTimeMillis()

        if(data.containsKey("ts")) {
            // "ts" is taken as epoch millis. A non-numeric value makes toLong throw out of handle.
            val pushTs = data["ts"]!!.toLong()
            // A "ts" in the future gives a negative age, which counts as valid.
            val isValidPushTs = ((ts - pushTs) / 1000) < 5 * 60

            if(isValidPushTs) {
                tryWakeUp(data)
            }
        } else {
            tryWakeUp(data)
        }
    }

    private fun getConnectionQuality(): String {
        return if(Connectivity.isConnectedFast(context)) "high" else "low"
    }

    private fun tryWakeUp(data: Map<String, String>) {
        // Any state other than idle, meaning ringing or off-hook, skips the wake-up.
        if(telephonyManager.callState != TelephonyManager.CALL_STATE_IDLE) {
            return
        }

        try {
            val intentService = Intent(context, IncomingCallService::class.java).apply {
                action = "start_stack"
                if(data.containsKey("caller")) {
                    try {
                        // A parse failure inside callerFromDataMap is already caught there and
                        // gives null. This catch covers errors from putExtra itself.
                        putExtra("caller", callerFromDataMap(data))
                    } catch (e: Exception) {
                        Logger.i(LogTag.PUSH, "Error on parse caller: ${e.message}")
                    }
                }
            }

            ContextCompat.startForegroundService(context, intentService)
        } catch (e: Exception) {
            Timber.e(e, "Failed to open application on message receive")
        }
    }

    private val telephonyManager: TelephonyManager
        get() {
            if(mTelephonyManager == null) {
                mTelephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            }

            return mTelephonyManager!!
        }

    /**
     * Gson returns null for a missing "caller" string, which yields null. Otherwise the parsed
     * Caller is copied with cameraId set from the map, or null if that key is absent. Any
     * exception is logged and also gives null.
     */
    internal fun callerFromDataMap(data: Map<String, String>): Caller? {
        return runCatching {
            Gson().fromJson<Caller>(
                data["caller"],
                object : TypeToken<Caller>() {}.type
            )?.copy(
                cameraId = data["cameraId"]
            )
        }.onFailure {
            Timber.e(it)
        }.getOrNull()
    }

}
