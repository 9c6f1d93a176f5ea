package com.sollazo.modules.tnps.metric.metrics

import android.content.Context

import com.sollazo.modules.analytic.Constants.TNPS_METRIC_DURATION
import com.sollazo.modules.analytic.MtsAnalytics
import com.sollazo.modules.analytic.event.SelectContentEvent
import com.sollazo.modules.tnps.ITnps
import com.sollazo.modules.tnps.metric.Constants
import com.sollazo.modules.tnps.metric.repo.IMetricRepository

import java.util.concurrent.TimeUnit

/**
 * Duration metric used to wrap business logic to see is application was installed [daysCount] days ago
 *
 * @param context application context
 * @param tnpsImpl for sending TNPS events
 * @param metricRepo metric repository used to get and store duration metric flag
 * @param daysCount we want to see is application was installed [daysCount] days ago
 */
class DurationMetric(
        private val context: Context,
        private val tnpsImpl: ITnps,
        private val metricRepo: IMetricRepository,
        private val daysCount: Int = 30) : Metric {

    override val name: String
        get() = Constants.METRIC_INSTALL_DURATION

    override fun increment() {
        // The stored flag makes this one-shot. Once set, the event and analytics log are never
        // sent again by this metric.
        if (metricRepo.isDurationMetricFinished()) return

        val installDate = getAppInstallDate()
        val currentDate = System.currentTimeMillis()
        val diff = currentDate - installDate
        // convert truncates to whole days and the check is strictly greater. With daysCount 30, 30
        // days 23 hours gives 30 and does not fire. It first fires after 31 full days.
        if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > daysCount) {
            tnpsImpl.registerEvent("event_bef84041-ebe9-4580-82ea-69d47db57b0e")
            // The flag is stored after registerEvent, and isReady reads it.
            metricRepo.setDurationMetricIsFinish(true)
            MtsAnalytics.logEvent(SelectContentEvent.create(TNPS_METRIC_DURATION))
        }
    }

    override fun isReady(): Boolean {
        return metricRepo.isDurationMetricFinished()
    }

    /**
     * Nothing is reset here, so isReady stays true once the duration flag is set.
     */
    override fun clear() {

    }

    /**
     * Returns 0 when the package lookup throws.
     */
    private fun getAppInstallDate(): Long {
        var installDate: Long = 0
        try {
            installDate = context.packageManager.getPackageInfo("com.sollazo", 0).firstInstallTime
        } catch (e: Exception) {
        }

        return installDate
    }

}
