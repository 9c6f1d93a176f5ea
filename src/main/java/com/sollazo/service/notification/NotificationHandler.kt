/*
 * Passes one message map to every registered strategy that accepts it, in registration order, and
 * reports whether any accepted it.
 */
package com.sollazo.service.notification

import com.sollazo.service.notification.handler.HandlerStrategy

class NotificationHandler {
    private val handlers = mutableListOf<HandlerStrategy>()

    fun register(handlerStrategy: HandlerStrategy) {
        handlers.add(handlerStrategy)
    }

    fun handle(data: Map<String, String>): Boolean {
        var handled = false

        // There is no early exit, so two overlapping strategies both handle the same message.
        handlers.forEach {
            if (it.isSpecifyBy(data)) {
                it.handle(data)
                handled = true
            }
        }
        return handled
    }
}
