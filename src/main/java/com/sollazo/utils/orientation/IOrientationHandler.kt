/*
 * Strategy that turns an orientation reading into a requested screen orientation for an activity.
 */
package com.sollazo.utils.orientation

interface IOrientationHandler {
    fun changeOrientation(orientation: Int)
}
