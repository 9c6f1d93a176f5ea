/*
 * Checks ForegroundRunner when a nested service intent is passed in EXTRA_INTENT. On create it
 * goes to the foreground with notification id 1 and a fixed text. On its start command it starts
 * that nested service and stops itself.
 */
package com.pellano.ReactNativePjSip

import android.app.Notification
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForegroundRunnerTest {

    @Test
    fun goesForegroundStartsNestedServiceAndStops() {
        val app = RuntimeEnvironment.getApplication()
        val nested = Intent(app, PjSipService::class.java)
        val intent = Intent(app, ForegroundRunner::class.java).putExtra(Intent.EXTRA_INTENT, nested)
        val runner = Robolectric.buildService(ForegroundRunner::class.java, intent).create()

        val shadow = shadowOf(runner.get())
        assertEquals(1, shadow.lastForegroundNotificationId)
        assertEquals("Приложение выполняется в фоне",
            shadow.lastForegroundNotification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())
        runner.startCommand(0, 1)
        // filterEquals compares action, data, type, component and categories but not extras, so
        // this proves the started intent targets PjSipService.
        assertTrue(nested.filterEquals(shadowOf(app).nextStartedService))
        assertTrue(shadow.isStoppedBySelf)
    }
}
