/*
 * Exercises Loggy end to end under Robolectric: lines logged through Logger land in files under
 * the app's files directory, and UploadLogWorker runs through WorkManager upload them to a local
 * stub server that each test starts and stops. The top-level helpers supply what a device would,
 * namely WorkManager and a charged battery, and poll the main looper until a condition holds.
 * Before each LoggyTest test, the client's URL, user, level and flags are reset and both the
 * "file" and "realtime" strategies are cleared, because state set by one test would otherwise leak
 * into the next. LoggyRealtimeTest covers the realtime path on its own by switching the reported
 * network off and on again.
 */
package com.sollazo.loggy

import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.os.BatteryManager
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkInfo.State
import androidx.work.WorkManager
import com.sollazo.LogTag
import com.sollazo.Logger
import com.sollazo.loggy.repository.LoggyRepository
import com.sollazo.loggy.worker.UploadLogWorker
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import servers.StubServers
import java.io.File
import java.net.URI
import java.nio.file.Paths
import java.util.concurrent.Executor

/**
 * The log server's URL is read once from a JVM system property. Its port is where startStub
 * listens, and each test points the client's settings at the same URL.
 */
private val url = System.getProperty("sollazo.log.url")

/** What the manifest's startup provider does on a device (Robolectric doesn't run it). */
private fun initWorkManager(app: Application) =
    WorkManager.initialize(app, Configuration.Builder().setExecutor(Executor(Runnable::run)).build())

/** Android's sticky battery state, which Robolectric drops after each test (UploadLogWorker needs it not low). */
private fun chargedBattery(app: Application) = app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
    .putExtra(BatteryManager.EXTRA_LEVEL, 100).putExtra(BatteryManager.EXTRA_SCALE, 100))

private fun startStub() = StubServers.start(URI(url).port, Paths.get("stubs/servers/data.json"))

/** Runs the main looper (LoggyClient's coroutines start there) until [done], for at most 10 s. */
private fun until(done: () -> Boolean) {
    // The limit comes from 200 rounds with a 50 ms sleep, about 10,000 ms of sleeping. The looper
    // is idled before each check so that posted coroutine work runs first.
    repeat(200) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(50)
    }
    // Reached only when done stayed false through all 200 rounds.
    fail("timed out")
}

/**
 * Reads logs/<name>.log under filesDir. A missing file counts as no lines, so a wait for isEmpty
 * passes whether the file was emptied or never written.
 */
private fun Application.lines(name: String) = File(filesDir, "logs/$name.log").run { if (exists()) readLines() else listOf() }

/** Loggy as MainApplication sets it up, through Logger, with the servers' stand-in as the log server. */
@RunWith(RobolectricTestRunner::class)
class LoggyTest {
    companion object {
        /** Loggy and WorkManager keep the app they are first given for the whole process (this class). */
        private var firstApp: Application? = null
    }

    private lateinit var app: Application
    private lateinit var stub: StubServers
    /**
     * A getter, not a stored value, so each use asks Loggy for its client again.
     */
    private val client get() = Loggy.provideLoggyClient()
    /**
     * Also a getter, so it always resolves against the current app field.
     */
    private val workManager get() = WorkManager.getInstance(app)

    @Before
    fun start() {
        // Only the first test's application initialises WorkManager, and later tests reuse it,
        // because Robolectric gives each test a fresh Application.
        app = firstApp ?: RuntimeEnvironment.getApplication().also { initWorkManager(it) }
        firstApp = app
        chargedBattery(app)
        stub = startStub()
        // Restored every test because workerResultOnEachBranch points it at a path the stub does
        // not serve.
        client.settings.url = url
        Logger.setUserId("user-1")
        // Level 0 lets every level through, as the level test shows by writing a DEBUG line at 0.
        Logger.setLogLevel(0)
        // Realtime and send-logs start off, so lines stay in the file strategy and nothing is
        // uploaded until a test turns sending on.
        Logger.enableRealtime(false)
        Logger.enableSendLogs(false)
        // Empties both strategies so each test starts from empty loggy.log and realtime.log. The
        // !! fails setup if either strategy is missing.
        runBlocking { listOf("file", "realtime").forEach { client.getLoggerStrategy(it)!!.clear() } }
    }

    @After
    fun stop() = stub.stop()

    /** The state the UploadLogWorker run that [enqueue] starts ends in. */
    private fun run(enqueue: () -> Unit): State {
        // Works are found by the worker's class name, which WorkManager adds as a tag to every
        // request of that worker.
        val tag = UploadLogWorker::class.java.name
        // IDs known before enqueue, so a finished run from an earlier call is not mistaken for
        // this one.
        val earlier = workManager.getWorkInfosByTag(tag).get().map { it.id }
        enqueue()
        var state: State? = null
        until {
            // Takes the first new work in a finished state (SUCCEEDED, FAILED or CANCELLED).
            // Enqueued or running works keep the loop polling.
            state = workManager.getWorkInfosByTag(tag).get().firstOrNull { it.id !in earlier && it.state.isFinished }?.state
            state != null
        }
        return state!!
    }

    @Test
    fun levelledTimestampedLinesGoToLoggyLogUntilCleared() {
        // INFO and ERROR flags combined: the DEBUG line is filtered out, so only two lines arrive.
        Logger.setLogLevel(LogLevel.INFO.flag or LogLevel.ERROR.flag)
        Logger.d(LogTag.CALL, "debug")
        Logger.i(LogTag.CALL, "info")
        Logger.log(LogLevel.ERROR, "JS", "error")
        until { app.lines("loggy").size == 2 }
        Logger.setLogLevel(0)
        // A null tag is written as an empty field, which gives DEBUG, two tabs, then the text.
        Logger.d(null, "all")
        until { app.lines("loggy").size == 3 }
        val lines = app.lines("loggy")
        // Each line starts with a UTC timestamp to the second with offset +0000, followed by a
        // tab.
        lines.forEach { assertTrue(it, it.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\+0000\t.*"))) }
        // Compared as a set after the timestamp, so line order is not checked. LogTag.CALL is
        // written as INCOMING_CALL.
        assertEquals(setOf("INFO\tINCOMING_CALL\tinfo", "ERROR\tJS\terror", "DEBUG\t\tall"),
            lines.map { it.substringAfter('\t') }.toSet())

        // clearLogs works asynchronously, hence the wait for an empty file.
        client.clearLogs()
        until { app.lines("loggy").isEmpty() }
    }

    @Test
    fun sendLogsAfterCallUploadsForTheUserAndClears() {
        Logger.i(LogTag.CALL, "call ended")
        until { app.lines("loggy").size == 1 }
        // With send-logs off this call uploads nothing. The stub later holds exactly one line, so
        // only the enabled call below reached it.
        Logger.sendLogs() // isSentAfterCall is off
        Logger.enableSendLogs(true)
        // run waits for the worker this sendLogs enqueues to finish.
        assertEquals(State.SUCCEEDED, run { Logger.sendLogs() })
        // A successful upload clears the uploaded lines from the file.
        until { app.lines("loggy").isEmpty() }
        // The stub keys received lines by user id.
        assertEquals(1, stub.getLogLines("user-1").size)
        assertTrue(stub.getLogLines("user-1")[0].endsWith("\tcall ended"))
    }

    @Test
    fun workerResultOnEachBranch() {
        // Each call enqueues a one-time worker for the named strategy.
        val file = { UploadLogWorker.onceRun("file", app) }
        // An empty log ends as SUCCEEDED.
        assertEquals(State.SUCCEEDED, run(file)) // no logs
        Logger.i(LogTag.APP, "kept")
        until { app.lines("loggy").size == 1 }
        // An empty user id also ends as SUCCEEDED without uploading, as the null results for both
        // users show below.
        Logger.setUserId("")
        assertEquals(State.SUCCEEDED, run(file)) // no user
        Logger.setUserId("user-1")
        // A path the stub does not serve answers 404, and the worker reports FAILED.
        client.settings.url = "$url/other"
        assertEquals(State.FAILED, run(file)) // error answer (404)
        client.settings.url = url
        assertEquals(State.FAILED, run { UploadLogWorker.onceRun("none", app) }) // no such strategy
        stub.stop()
        // With the stub stopped the connection fails, and so does the run.
        assertEquals(State.FAILED, run(file)) // no server
        // No branch delivered anything, and the one kept line is still in the file.
        assertNull(stub.getLogLines("user-1"))
        assertNull(stub.getLogLines(""))
        assertEquals(1, app.lines("loggy").size)
    }

    @Test
    fun lineWrittenWhileUploadingStays() {
        Logger.i(LogTag.APP, "sent")
        until { app.lines("loggy").size == 1 }
        val strategy = client.getLoggerStrategy("file")!!
        // Reflection reaches the strategy's private repository field so the test can hold its lock
        // around the upload.
        val repository = strategy.javaClass.getDeclaredField("repository").apply { isAccessible = true }.get(strategy) as LoggyRepository
        synchronized(repository) { // the worker's clear waits for it, so the line lands between read and clear
            assertEquals(State.SUCCEEDED, run { UploadLogWorker.onceRun("file", app) })
            // Written straight to the repository, so the line carries no timestamp or level and
            // equals the bare text.
            runBlocking { repository.write("meanwhile") }
        }
        // Waits until the uploaded line has been removed.
        until { app.lines("loggy").none { it.endsWith("sent") } }
        // Only the line written after the upload remains, so clear removed just what had been
        // read.
        assertEquals(listOf("meanwhile"), app.lines("loggy"))
    }

    @Test
    fun scheduleRegistersOnePeriodicWorkerAndCancelsIt() {
        // The unique work name under which the periodic upload is registered.
        val works = { workManager.getWorkInfosForUniqueWork("LOGGY_WORKER").get() }
        Logger.enableSendBySchedule(true)
        val id = works().single().id
        // Enabling a second time keeps the existing work: same id, still one entry.
        Logger.enableSendBySchedule(true)
        assertEquals(id, works().single().id)
        Logger.enableSendBySchedule(false)
        // Disabling cancels the work rather than removing it, so the single entry remains with
        // state CANCELLED.
        assertEquals(State.CANCELLED, works().single().state)
    }
}

/** Alone in its JVM: Loggy registers its network callback once a process, and Robolectric drops it after a test. */
@RunWith(RobolectricTestRunner::class)
class LoggyRealtimeTest {
    /**
     * With one test in this class, WorkManager is initialised once with this application in start.
     */
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var stub: StubServers

    @Before
    fun start() {
        initWorkManager(app)
        chargedBattery(app)
        stub = startStub()
        Logger.setUserId("user-1")
    }

    @After
    fun stop() = stub.stop()

    @Test
    fun realtimeSendsOnlineAndKeepsOfflineLinesUntilTheNetworkReturns() {
        Logger.enableSendLogs(true)
        // With both flags on, each line goes to the server as it is written, without the worker.
        Logger.enableRealtime(true)
        Logger.i(LogTag.APP, "online")
        until { stub.getLogLines("user-1")?.size == 1 }

        val cm = app.getSystemService(ConnectivityManager::class.java)
        // Kept so the same network can be restored later.
        val network = cm.activeNetworkInfo
        // With no active network the next line stays in realtime.log instead of being sent.
        shadowOf(cm).setActiveNetworkInfo(null)
        Logger.i(LogTag.APP, "offline")
        until { app.lines("realtime").size == 1 }
        assertEquals(1, stub.getLogLines("user-1").size)

        shadowOf(cm).setActiveNetworkInfo(network)
        // Robolectric does not call registered callbacks by itself. Calling onAvailable on each
        // one is what makes Loggy send the kept line.
        shadowOf(cm).networkCallbacks.forEach { it.onAvailable(cm.activeNetwork!!) }
        // Waits for both conditions: a second line at the stub and an emptied realtime file.
        until { stub.getLogLines("user-1").size == 2 && app.lines("realtime").isEmpty() }
        // LogTag.APP is written as APPLICATION.
        assertTrue(stub.getLogLines("user-1")[1].endsWith("\tAPPLICATION\toffline"))
    }
}
