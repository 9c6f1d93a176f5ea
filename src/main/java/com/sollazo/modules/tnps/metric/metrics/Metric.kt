/*
 * Named trigger that counts events, reports readiness and can be reset.
 */
package com.sollazo.modules.tnps.metric.metrics

interface Metric {
    val name: String
    fun increment()
    fun isReady(): Boolean
    fun clear()
}
