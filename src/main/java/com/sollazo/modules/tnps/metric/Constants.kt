package com.sollazo.modules.tnps.metric

/**
 * Names of the different types of metrics
 * available in [com.sollazo.modules.tnps.metric.MetricManager.registerMetric]
 */
object Constants {
    /**
     * These values are the keys MetricManager stores and looks up metrics by.
     */
    const val METRIC_DOOR_OPEN_COUNT = "door_open_count"
    const val METRIC_INSTALL_DURATION = "duration"
}
