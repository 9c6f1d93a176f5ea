/*
 * Tells whether the device counts as a tablet, read from a boolean resource.
 */
package com.sollazo.ext

import android.content.Context
import com.sollazo.R

fun Context.isTablet(): Boolean {
    return resources.getBoolean(R.bool.isTablet)
}
