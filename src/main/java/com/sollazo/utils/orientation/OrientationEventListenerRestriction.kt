/*
 * Forwards each orientation reading from the sensor listener to the handler that is set, and drops
 * readings while the handler is null.
 */
package com.sollazo.utils.orientation

import android.app.Activity
import android.view.OrientationEventListener

class OrientationEventListenerRestriction(activity: Activity) : OrientationEventListener(activity) {
    var orientationHandler: IOrientationHandler? = null

    override fun onOrientationChanged(orientation: Int) {
        orientationHandler?.changeOrientation(orientation)
    }
}
