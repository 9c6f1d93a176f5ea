/*
 * Requests sensor-driven rotation on the activity, but writes requestedOrientation only when the
 * computed value differs from the last value written.
 */
package com.sollazo.utils.orientation

import android.app.Activity
import android.content.pm.ActivityInfo
import android.util.Log

class OrientationHandler(private val activity: Activity) : IOrientationHandler {
    /**
     * Seeded from the configuration orientation, which uses different constants from
     * ActivityInfo's SCREEN_ORIENTATION values. Because getOrientation returns
     * SCREEN_ORIENTATION_SENSOR, the first call writes it and later calls skip the write.
     */
    private var lastOrientation: Int = activity.resources.configuration.orientation

    override fun changeOrientation(orientation: Int) {
        val newOrientation = getOrientation()
        Log.d("MainActivity", "current orientation $orientation -> $newOrientation")
        if (newOrientation != lastOrientation) {
            activity.requestedOrientation = newOrientation
            lastOrientation = newOrientation
        }
    }

    /**
     * The result never depends on the reading, so that reading only shows up in the log.
     */
    private fun getOrientation(): Int {
        return ActivityInfo.SCREEN_ORIENTATION_SENSOR
    }
}
