/*
 * Describes a content selection event and offers a factory that resolves the item ID from a known
 * event ID.
 */
package com.sollazo.modules.analytic.event

import com.sollazo.modules.analytic.Constants

data class SelectContentEvent(
        var eventId: String,
        var itemId: String,
        var contentType: String = "view",
        var subItemId: String? = null,
        var additionalParams: Map<String, Any>? = null
) : IEvent {

    override val eventType: String
        get() = ContentType.SELECT_CONTENT.toString()


    override fun toMap(): Map<String, Any> {
        val map = mutableMapOf<String, Any>(EVENT_ID to eventId,
                ITEM_ID to itemId,
                CONTENT_TYPE to contentType)
        // sub_item_id is included only when set; extras added afterwards override any base key,
        // including event_id and item_id.
        if (subItemId != null)
            map[SUB_ITEM_ID] = subItemId!!

        if (additionalParams != null) {
            for ((key, value) in additionalParams!!) {
                map.put(key, value)
            }
        }

        return map
    }

    companion object {
        @JvmOverloads
        @JvmStatic
        fun create(eventId: String, additionalParams: Map<String, Any>? = null): SelectContentEvent {
            // Throws for any eventId missing from Constants.EVENTS; otherwise the mapped value
            // becomes itemId and contentType keeps its default view.
            if (!Constants.EVENTS.containsKey(eventId))
                throw Exception("Unknown event")


            return SelectContentEvent(
                    eventId,
                    Constants.EVENTS.getValue(eventId),
                    additionalParams = additionalParams)
        }
    }
}
