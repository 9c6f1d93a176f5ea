/*
 * Contract where isSpecifyBy decides whether a message applies and handle processes it.
 */
package com.sollazo.service.notification.handler

interface HandlerStrategy {
    fun isSpecifyBy(data: Map<String, String>): Boolean
    fun handle(data: Map<String, String>)
}
