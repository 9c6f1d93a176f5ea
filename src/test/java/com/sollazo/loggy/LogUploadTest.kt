/*
 * Runs LoggerRealtimeStrategy and LogUploaderImpl against StubServers on the port of
 * sollazo.log.url, and the server records lines per user. The tests check that a line logged in
 * realtime reaches the server, that an upload to an unserved path comes back as a 404 error, and
 * that lines whose upload fails stay in the local file repository.
 */
package com.sollazo.loggy

import com.sollazo.loggy.network.LogUploaderConfig
import com.sollazo.loggy.network.LogUploaderImpl
import com.sollazo.loggy.repository.LoggyFileConfig
import com.sollazo.loggy.repository.LoggyFileRepository
import com.sollazo.loggy.strategy.LoggerRealtimeStrategy
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import servers.StubServers
import java.net.URI
import java.nio.file.Paths

/** Log upload against the servers' stand-in, which checks the signature and keeps the lines per user. */
@RunWith(RobolectricTestRunner::class)
class LogUploadTest {
    private val app = RuntimeEnvironment.getApplication()
    private val url = System.getProperty("sollazo.log.url")
    /**
     * Lazy, so it is built only in the tests that log through it. The user is the key under which
     * the server keeps the lines.
     */
    private val strategy by lazy {
        LoggerRealtimeStrategy(app, LoggyFileRepository(LoggyFileConfig(app.filesDir)), LoggySettings(app, url).apply { user = "user-1" })
    }
    private lateinit var stub: StubServers

    @Before
    fun start() {
        stub = StubServers.start(URI(url).port, Paths.get("stubs/servers/data.json"))
    }

    @After
    fun stop() = stub.stop()

    @Test
    fun realtimeLineReachesServer() {
        runBlocking { strategy.log("door opened") }
        assertEquals(listOf("door opened"), stub.getLogLines("user-1"))
    }

    @Test
    fun refusedUploadIsAnErrorAndNoServerIsIgnored() {
        // A path the server does not serve gives 404, reported in the response rather than thrown.
        val response = LogUploaderImpl().upload(listOf("a"), LogUploaderConfig("user-1", "$url/other"))
        assertTrue(response.isError)
        assertEquals(404, response.responseCode)
        stub.stop()
        // With no server, logging must return without throwing, and reaching the end is the check.
        runBlocking { strategy.log("lost") }
    }

    @Test
    fun lineTheUploadFailsOnIsKept() {
        // Points at the path that answers 404, so every upload from this strategy fails.
        val failing = LoggerRealtimeStrategy(app, LoggyFileRepository(LoggyFileConfig(app.filesDir)), LoggySettings(app, "$url/other").apply { user = "user-1" })
        runBlocking { failing.log("refused"); stub.stop(); failing.log("no server") }
        // Both the refused line and the one sent with no server are kept, in logging order.
        assertEquals(listOf("refused", "no server"), runBlocking { failing.getLogs() })
    }
}
