/*
 * Runs the app's TNPS SDK against the stub survey server. An event registered through
 * Inject.provideTnps() reaches the server, and the poll the server answers with opens
 * WebViewActivity. The poll opens either right away or, after a display delay, when MainActivity
 * comes back to the foreground.
 */
package com.sollazo.modules.tnps

import com.google.firebase.analytics.FirebaseAnalytics
import com.sollazo.di.Inject
import com.sollazo.modules.app
import com.sollazo.ui.MainActivity
import com.sollazo.ui.WebViewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Events the app registers bring the survey server's polls to the screen. */
@RunWith(RobolectricTestRunner::class)
class TnpsPollsTest {
    /**
     * Event ids that the stub's data answers with the poll-month and poll-door polls, as the
     * asserts below show.
     */
    private val month = "event_bef84041-ebe9-4580-82ea-69d47db57b0e"
    private val door = "event_6a1a5b20-15b9-4f6f-8804-567e08a565e5"

    /** The poll page the app opened since the last call. */
    private fun openedPoll(): String? = shadowOf(app).nextStartedActivity?.let {
        // nextStartedActivity consumes the intent, so each call sees only newer starts.
        assertEquals(WebViewActivity::class.java.name, it.component!!.className)
        it.dataString
    }

    @Test
    fun pollShownAtOnceOrByLaunchWhenItsTimeHasCome() {
        idle()
        val survey = startSurvey()
        try {
            val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            networkReturns()
            idle()
            Inject.provideTnps().registerEvent(month)
            idle(5) // request_interval
            assertEquals(month, survey.lastSurveyEvents.last())
            assertEquals("https://localhost:18443/survey/p/poll-month", openedPoll())
            assertEquals("tnps_start_interview", FirebaseAnalytics.getInstance(app).events.last().params.getString("item_id"))

            Inject.provideTnps().registerEvent(door)
            idle(5)
            // The server's record holds only the latest request's events.
            assertEquals(listOf(door), survey.lastSurveyEvents)
            // Cycles the screen through stop and restart back to resumed, then runs the loopers
            // and returns any poll that opened.
            val comeBack = { screen.pause().stop().restart().start().resume(); idle(); openedPoll() }
            Thread.sleep(2000) // display_delay
            assertEquals("https://localhost:18443/survey/p/poll-door", comeBack())
            // The door poll opens once; a second return to the screen opens nothing.
            assertNull(comeBack())
        } finally {
            survey.stop()
        }
    }
}
