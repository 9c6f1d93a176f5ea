/*
 * Converts between density-independent pixels and physical pixels by comparing the screen's
 * densityDpi with the 160-dpi baseline, taking resources from the given context or, if it is null,
 * from the system.
 */
package com.sollazo.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object MetricsUtil {

    fun convertDpToPixel(dp: Float, context: Context?): Float {
        val resources: Resources = context?.resources ?: Resources.getSystem()
        val densityDpi: Int = resources.displayMetrics.densityDpi
        // For example, 10dp on a 480-dpi screen is 10 × (480 / 160) = 30px; convertPixelsToDp
        // divides by the same factor.
        return dp * (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun convertPixelsToDp(px: Float, context: Context?): Float {
        val resources: Resources = context?.resources ?: Resources.getSystem()
        val densityDpi: Int = resources.displayMetrics.densityDpi
        return px / (densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    private fun getScreenInches(dm: DisplayMetrics): Double {
        val w = dm.widthPixels.toDouble()
        val h = dm.heightPixels.toDouble()
        val widthInInches = w / dm.xdpi
        val heightInInches = h / dm.ydpi
        return Math.sqrt(Math.pow(widthInInches, 2.0) + Math.pow(heightInInches, 2.0))
    }
}
