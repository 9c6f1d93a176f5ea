package com.sollazo.modules.tnps.metric.metrics

import com.sollazo.modules.tnps.metric.Constants
import com.sollazo.modules.tnps.metric.repo.IMetricRepository

import timber.log.Timber

/**
 * Door open metric used to wrap business logic to open door event.
 * We need to collect [IMetricRepository.getDoorOpenCount] open door events during app install
 * and when open [limit] as reached we can send TNPS event. After TNPS event send you need to
 * call [clear] to remove open door counter from SharePreferences
 *
 * @param metricRepo metric repository used to get and store open door counter
 * @param limit door open limit. If [limit] will be reached we can send TNPS event. Default value 10
 */
class DoorOpenMetric(
        private val metricRepo: IMetricRepository,
        private val limit: Int = 10) : Metric {

    override val name: String
        get() = Constants.METRIC_DOOR_OPEN_COUNT

    override fun increment() {
        val doorOpenCount = metricRepo.getDoorOpenCount()
        Timber.d("door open count: $doorOpenCount")
        // The counter stops growing once it reaches limit. With limit 10, the tenth open stores 10
        // and later opens leave it at 10 until clear.
        if (doorOpenCount < limit) {
            metricRepo.incrementDoorOpen()
        }
    }

    override fun isReady(): Boolean {
        val doorOpenCount = metricRepo.getDoorOpenCount()
        // This stays true after every open past limit until clear resets the stored counter to
        // zero.
        return (doorOpenCount >= limit)
    }

    override fun clear() {
        metricRepo.clearOpenDoorsCounter()
    }
}
