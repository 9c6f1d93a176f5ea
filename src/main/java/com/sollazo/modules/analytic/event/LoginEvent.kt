/*
 * Describes a login event whose map holds event_id, method and any extra parameters.
 */
package com.sollazo.modules.analytic.event

const val METHOD = "method"

data class LoginEvent(
        var eventId:String,
        var method: String,
        var additionalParams: Map<String, Any>? = null
) : IEvent {

    override val eventType: String
        get() = ContentType.LOGIN.toString()


    override fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(EVENT_ID to eventId,
                METHOD to method)

        // Extra entries are added last, so they override base keys: method "email" with extras
        // {method: "sms"} yields method "sms".
        if (additionalParams != null) {
            for ((key, value) in additionalParams!!) {
                map.put(key, value)
            }
        }

        return map
    }
}
