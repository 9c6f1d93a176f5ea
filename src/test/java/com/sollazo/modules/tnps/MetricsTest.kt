/*
 * Exercises two TNPS metrics against MetricRepo on the Robolectric app. One is the door-open
 * counter fetched from MetricManager. The other is a DurationMetric built here around an ITnps
 * object that only records the event ids it is given. The duration test moves the package's first
 * install time and checks both the registered event and the FirebaseAnalytics log.
 */
package com.sollazo.modules.tnps

import com.google.firebase.analytics.FirebaseAnalytics
import com.sollazo.modules.app
import com.sollazo.modules.tnps.metric.Constants
import com.sollazo.modules.tnps.metric.MetricManager
import com.sollazo.modules.tnps.metric.metrics.DurationMetric
import com.sollazo.modules.tnps.metric.repo.MetricRepo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.TimeUnit

/** The TNPS metrics the app registers at start. */
@RunWith(RobolectricTestRunner::class)
class MetricsTest {
    /**
     * Built on the same app context as the metrics; the asserts read the stored door-open count
     * through it.
     */
    private val repo = MetricRepo(app)

    @Test
    fun doorOpensCountUpToTheLimit() {
        val doors = MetricManager.getMetric(Constants.METRIC_DOOR_OPEN_COUNT)!!
        repeat(9) { doors.increment() }
        assertFalse(doors.isReady())
        // Twelve increments in all, yet the count asserted below is 10: it stops at the limit, and
        // the metric turns ready once the limit is reached.
        repeat(3) { doors.increment() }
        assertTrue(doors.isReady())
        assertEquals(10, repo.getDoorOpenCount())
    }

    @Test
    fun durationRegistersItsEventOnceAfterThirtyWholeDays() {
        val events = mutableListOf<String>()
        val tnps = object : ITnps {
            override fun start() {}
            override fun stop() {}
            override fun resume() {}
            override fun launch() {}
            override fun registerEvent(eventId: String) { events += eventId }
            override fun setPhoneNumber(phone: String) {}
        }
        val install = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
        repo.setDurationMetricIsFinish(false) // the host's install time is 0: the start's check has fired
        val analytics = FirebaseAnalytics.getInstance(app).events
        // FirebaseAnalytics events pile up across the process, so only those after this index
        // belong to this test.
        val before = analytics.size
        val duration = DurationMetric(app, tnps, repo)

        // Installed one minute short of 31 days ago, so no event yet; the shift below moves it to
        // one minute past, which fires it.
        install.firstInstallTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(31) + 60_000
        duration.increment()
        assertEquals(emptyList<String>(), events)
        install.firstInstallTime -= 120_000
        // Two increments past the threshold still give a single event: the metric registers it
        // once.
        repeat(2) { duration.increment() }
        assertEquals(listOf("event_bef84041-ebe9-4580-82ea-69d47db57b0e"), events)
        assertEquals(listOf("tnps_metric_duration"), analytics.drop(before).map { it.params.getString("item_id") })
        assertTrue(duration.isReady())
    }
}
