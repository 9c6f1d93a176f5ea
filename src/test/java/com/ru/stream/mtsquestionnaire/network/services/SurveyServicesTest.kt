/*
 * Runs SettingsServiceImpl and PollServiceImpl over HTTPS against StubServers, which listens on
 * the port of the sollazo.survey.url property and is filled from the shared data file. One test
 * fetches the config and asks for a poll with and without the door event. The other stops the
 * server first and expects a not-connected error code.
 */
package com.ru.stream.mtsquestionnaire.network.services

import com.ru.stream.mtsquestionnaire.data_models.AppData
import com.ru.stream.mtsquestionnaire.data_models.Config
import com.ru.stream.mtsquestionnaire.network.common.NetworkError
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.StubServers
import java.net.URI
import java.nio.file.Paths

/** The poll SDK's requests, with its client certificate, against the servers' stand-in. */
@RunWith(RobolectricTestRunner::class)
class SurveyServicesTest {
    private val support = HttpsSupport.getSupport(RuntimeEnvironment.getApplication())
    private val appData = AppData("app", "install-token", "79990000000", null, "Android", "15", "1.1.7")
    private val doorEvent = "event_6a1a5b20-15b9-4f6f-8804-567e08a565e5"
    private lateinit var stub: StubServers

    @Before
    fun start() {
        // URI(null) throws, so the sollazo.survey.url property must be set for the run.
        stub = StubServers.start(URI(System.getProperty("sollazo.survey.url")).port, Paths.get("stubs/servers/data.json"))
    }

    @After
    fun stop() = stub.stop()

    @Test
    fun configAndPollForTriggerEvent() {
        // The assertions sit in callbacks. The check on recorded events afterwards depends on the
        // poll request having been sent by then.
        SettingsServiceImpl(support).getConfig(appData) { assertEquals(Config(10, 5), it.result) }
        PollServiceImpl(support).getPoll(appData, listOf("event_other", doorEvent), 10) {
            assertEquals("poll-door", it.result!!.id)
            assertEquals(2L, it.result!!.displayDelay)
        }
        // The request carries the whole event list in order, not only the matching event.
        assertEquals(listOf("event_other", doorEvent), stub.lastSurveyEvents)
        PollServiceImpl(support).getPoll(appData, listOf("event_other"), 10) {
            // Without the triggering event, the answer has result code 0 and no poll.
            assertEquals(0, it.resultCode)
            assertNull(it.result)
        }
    }

    @Test
    fun noServerIsNotConnected() {
        // With the server stopped before the request, the failed connection is reported as
        // NOTCONNECTED.
        stub.stop()
        SettingsServiceImpl(support).getConfig(appData) {
            assertEquals(NetworkError.NOTCONNECTED, NetworkError.getErrorBy(it.resultCode))
            assertNull(it.result)
        }
    }
}
