package com.sollazo.modules.tnps.metric

import com.sollazo.modules.tnps.metric.metrics.Metric

/**
 * Registry of metrics keyed by their name.
 */
object MetricManager {
    private val metrics: MutableMap<String, Metric> = mutableMapOf()

    /**
     * Register a metric [metric]. After its registration, we can use metric events in application.
     *
     * @param metric to register
     */
    fun registerMetric(metric: Metric) {
        // A metric whose name is already registered replaces the earlier one.
        metrics[metric.name] = metric
    }

    /**
     * Return metric [name]
     *
     * @param name of metric we want to get
     * @return metric by its name
     */
    fun getMetric(name: String): Metric? {
        // Returns null when nothing was registered under name.
        return if (metrics.containsKey(name)) metrics[name] else null
    }
}
