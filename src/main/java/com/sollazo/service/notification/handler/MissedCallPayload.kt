/*
 * Gson fills these fields from payload JSON keys by name; the handler reads only isMissed and
 * intercomName.
 */
package com.sollazo.service.notification.handler

data class MissedCallPayload(
        val callId: String,
        val eventId: String,
        val eventCategory: String,
        val pictureUrl: String,
        val pictureId: String,
        val startedAt: String,
        val intercomId: String,
        val intercomName: String,
        val isMissed: Boolean
)
