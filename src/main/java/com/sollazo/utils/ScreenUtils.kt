package com.sollazo.utils

import android.app.Activity
import android.os.Build
import android.view.WindowManager

object ScreenUtils {

    /**
     * Lets the activity show over the lock screen and turns the screen on when it starts. The
     * keyguard itself stays.
     */
    @JvmStatic
    fun showActivityOnLockScreen(activity: Activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            activity.setShowWhenLocked(true)
            activity.setTurnScreenOn(true)
        } else {
            activity.window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
    }
}
