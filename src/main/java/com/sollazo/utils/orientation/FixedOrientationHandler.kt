/*
 * Locks the activity's requested orientation by device class: tablets rotate freely with the
 * sensor, and other devices rotate only between the two portrait directions.
 */
package com.sollazo.utils.orientation

import android.app.Activity
import android.content.pm.ActivityInfo
import com.sollazo.ext.isTablet

class FixedOrientationHandler(private val activity: Activity) : IOrientationHandler {
    private val isTablet = activity.isTablet()

    /**
     * The orientation reading is ignored, so every call writes the same value.
     */
    override fun changeOrientation(orientation: Int) {
        activity.requestedOrientation = if (isTablet) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
    }
}
