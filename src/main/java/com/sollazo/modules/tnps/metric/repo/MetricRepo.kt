package com.sollazo.modules.tnps.metric.repo

import android.content.Context
import android.content.SharedPreferences

private const val REPO_NAME = "com.sollazo.METRIC_REPOSITORY"

class MetricRepo(context: Context) : IMetricRepository {
    /**
     * Private to this app. The stored values outlive the process and persist across launches.
     */
    private val preferences: SharedPreferences = context.getSharedPreferences(REPO_NAME, Context.MODE_PRIVATE)

    /**
     * Check is duration metric finished
     *
     * @return duration metric flag
     */
    override fun isDurationMetricFinished(): Boolean {
        // This is false until setDurationMetricIsFinish(true) has been called.
        return preferences.getBoolean(DURATION_METRIC_KEY, false)
    }

    /**
     * Set duration metric is finish
     * @param value specified is duration metric finished
     */
    override fun setDurationMetricIsFinish(value: Boolean) {
        preferences.edit().putBoolean(DURATION_METRIC_KEY, value).apply()
    }

    /**
     * Return open door counter
     *
     * @return open door counter from SharePreferences
     */
    override fun getDoorOpenCount(): Int {
        // This is 0 when the counter was never written or was cleared.
        return preferences.getInt(OPEN_DOOR_METRIC_KEY, 0)
    }

    /**
     * Increment open door counter
     */
    override fun incrementDoorOpen() {
        // The lock makes read-plus-write atomic only for callers sharing this instance. apply
        // updates memory at once and writes to disk in the background.
        synchronized(this) {
            val count = getDoorOpenCount()
            preferences.edit().putInt(OPEN_DOOR_METRIC_KEY, count + 1).apply()
        }
    }

    /**
     * Reset open door counter
     */
    override fun clearOpenDoorsCounter() {
        // Stores 0 rather than removing the key, so reads return 0 either way.
        preferences.edit().putInt(OPEN_DOOR_METRIC_KEY, 0).apply()
    }

    companion object {
        private const val OPEN_DOOR_METRIC_KEY = "com.sollazo.OPEN_DOOR_METRIC_KEY"
        private const val DURATION_METRIC_KEY = "com.sollazo.DURATION_METRIC_KEY"
    }
}
