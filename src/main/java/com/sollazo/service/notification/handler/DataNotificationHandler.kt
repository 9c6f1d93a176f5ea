/*
 * Turns any data message with a body key into a local notification. DataMessageHandler runs first,
 * and its failures are only logged. The optional keys are then copied into a NotificationDto,
 * which RNNotificationManager sends.
 */
package com.sollazo.service.notification.handler

import android.content.Context

import com.sollazo.notification.NotificationDto
import com.sollazo.notification.RNNotificationManager

import timber.log.Timber

class DataNotificationHandler(private val context: Context) : HandlerStrategy {
    override fun isSpecifyBy(data: Map<String, String>): Boolean {
        return data.containsKey("body")
    }

    override fun handle(data: Map<String, String>) {
        val dto = NotificationDto()

        if (data.containsKey("title")) {
            dto.title = data["title"]
        }

        // Catching here keeps a failing data handler from stopping the notification from being
        // shown.
        try {
            DataMessageHandler(data, context).handle()
        } catch (e: Exception) {
            Timber.e(e, "Error on handle data notification: %s", e.message)
            e.printStackTrace()
        }

        // This is set without a check because isSpecifyBy has already required the body key.
        dto.body = data["body"]

        if (data.containsKey("smallIcon")) {
            dto.smallIcon = data["smallIcon"]
        }
        if (data.containsKey("channelId")) {
            // The value must be a decimal integer, so "3" gives 3; a non-numeric value makes
            // parseInt throw out of handle, because this line is outside the try.
            dto.channelId = Integer.parseInt(data["channelId"]!!)
        }
        if (data.containsKey("largeIcon")) {
            dto.largeIcon = data["largeIcon"]
        }
        if (data.containsKey("priority")) {
            dto.priority = data["priority"]
        }
        if (data.containsKey("routeName")) {
            dto.targetRoute = data["routeName"]
        }
        if (data.containsKey("group")) {
            dto.group = data["group"]
        }

        RNNotificationManager(context).sendNotification(dto)
    }
}
