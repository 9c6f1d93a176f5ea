/*
 * Checks the app's handler for uncaught exceptions. A throw on a fresh thread must start
 * CrashActivity, whose submit button opens the system settings and finishes the screen.
 */
package com.sollazo.ui

import android.provider.Settings
import android.widget.Button
import com.sollazo.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CrashActivityTest {

    @Test
    fun crashShowsScreenWhoseButtonOpensSettings() {
        val app = RuntimeEnvironment.getApplication()
        // join() makes the crash complete before the started activity is read.
        Thread { throw IllegalStateException("crash") }.apply { start(); join() }

        val shown = shadowOf(app).nextStartedActivity
        assertEquals(CrashActivity::class.java.name, shown.component!!.className)
        val activity = Robolectric.buildActivity(CrashActivity::class.java, shown).setup().get()
        activity.findViewById<Button>(R.id.submit).performClick()
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(activity).nextStartedActivity.action)
        assertTrue(activity.isFinishing)
    }
}
