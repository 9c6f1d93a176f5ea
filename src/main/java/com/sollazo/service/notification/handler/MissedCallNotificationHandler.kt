/*
 * Recognises messages whose action is events.emitted and whose JSON payload marks a missed call,
 * then shows a fixed-style notification with the intercom name as its body. The payload is parsed
 * with Gson twice, once in isSpecifyBy and again in handle, so handle depends on the earlier check
 * having succeeded on the same map.
 */
package com.sollazo.service.notification.handler

import android.content.Context

import com.google.gson.Gson
import com.sollazo.R
import com.sollazo.notification.NotificationDto
import com.sollazo.notification.RNNotificationManager

class MissedCallNotificationHandler(private val context: Context) : HandlerStrategy {
    override fun isSpecifyBy(data: Map<String, String>): Boolean {
        return data.containsKey("action") &&
                data.containsKey("payload") &&
                data["action"] == "events.emitted" &&
                isMissed(data)
    }

    override fun handle(data: Map<String, String>) {
        val missedCallPayload = getMissedCallPayload(data)
        // The non-null assertion holds only when isSpecifyBy returned true for this data;
        // otherwise a bad payload throws here.
        sendMissedCallNotification(missedCallPayload!!)
    }

    private fun getMissedCallPayload(data: Map<String, String>): MissedCallPayload? {
        val gson = Gson()
        // Any parse failure, such as malformed JSON, becomes null instead of an exception.
        return try {
            gson.fromJson(data["payload"], MissedCallPayload::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun isMissed(data: Map<String, String>): Boolean {
        val missedCallPayload = getMissedCallPayload(data)
        // A missing or unparsable payload counts as not missed, so the message is rejected.
        return missedCallPayload?.isMissed ?: false
    }

    private fun sendMissedCallNotification(payload: MissedCallPayload) {
        val dto = NotificationDto()
        dto.title = context.resources.getString(R.string.missed_call)
        dto.body = payload.intercomName
        dto.smallIcon = "missed_calls"
        dto.largeIcon = "ic_launcher"
        dto.priority = "high"
        dto.targetRoute = "sollazo://events"

        RNNotificationManager(context).sendNotification(dto)
    }
}
