package com.sollazo.ext

import android.content.res.Resources

/**
 * Reads this number as dp and gives it in px on the screen's density, rounded down. For example,
 * 4 dp at density 3.0 gives 12 px.
 */
fun Int.getPx(): Int {
    return (this * Resources.getSystem().displayMetrics.density).toInt()
}
