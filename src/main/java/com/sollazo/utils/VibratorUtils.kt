/*
 * Runs a single vibration pulse through the system vibrator service, choosing the effect-based
 * call on API 26 and later and the plain duration call on older releases.
 */
package com.sollazo.utils

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator

class VibratorUtils(context: Context) {
    private val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator

    /**
     * One pulse of the given length in milliseconds, at the default strength.
     */
    fun vibrate(milliseconds: Int) {
        // Releases before Oreo have no VibrationEffect, so they only take a duration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(
                VibrationEffect.createOneShot(milliseconds.toLong(), VibrationEffect.DEFAULT_AMPLITUDE)
            )
        } else {
            vibrator.vibrate(milliseconds.toLong())
        }
    }
}
