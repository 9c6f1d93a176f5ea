/*
 * Declares the event contract and shared map keys; each event builds a map, and toBundle derives
 * its bundle from that map.
 */
package com.sollazo.modules.analytic.event

import android.os.Bundle
import com.sollazo.ext.toBundle

const val EVENT_ID = "event_id"
const val ADDITIONAL_PARAMS = "additional_params"

const val CONTENT_TYPE = "content_type"
const val ITEM_ID = "item_id"
const val SUB_ITEM_ID = "sub_item_id"

interface IEvent {
    fun toBundle(): Bundle {
        return this.toMap().toBundle()
    }

    fun toMap(): Map<String, Any>
    val eventType: String
}
