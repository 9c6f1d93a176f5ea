package com.sollazo.service.call

import android.app.Service
import android.content.Intent
import android.media.AudioManager
import android.os.Looper
import android.os.Vibrator
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import com.google.firebase.analytics.FirebaseAnalytics
import com.pellano.ReactNativePjSip.PjSipService
import com.sollazo.dto.AccountSettings
import com.sollazo.dto.Caller
import com.sollazo.service.CallNotificationIntentService
import com.sollazo.service.IncomingCallService
import com.sollazo.utils.SharedPrefs
import org.junit.After
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import servers.StubServers
import java.net.URI
import java.nio.file.Paths
import java.time.Duration

/**
 * A call run: Android's part (the services the app starts run, one instance each, and broadcasts
 * are delivered), the SIP server's (`pjsip.incoming_call`) and the backend's stand-in, with user-1
 * signed in and intercom-12's camera cam-1 stored.
 */
open class CallRun {
    val app = RuntimeEnvironment.getApplication()
    lateinit var stub: StubServers
    private val running = mutableMapOf<String, ServiceController<*>>()
    /** Every start the app made: "<service's simple name> <action>". */
    val starts = mutableListOf<String>()

    @Before
    fun up() {
        FirebaseAnalytics.getInstance(app).events.clear() // one instance per process
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        SharedPrefs.setAccountSettings(app, AccountSettings().setToken("token-1").setUserId("user-1")
            .setUsername("1001").setDomain("sip.example").setPassword("pw"))
        SharedPrefs.saveIntercoms(app, """[{"id":"intercom-12","camera":{"id":"cam-1","rtsp":"rtsp://cam.example/1"}}]""")
        stub = StubServers.start(URI(System.getProperty("sollazo.api.url")).port, Paths.get("stubs/servers/data.json"))
    }

    @After
    fun down() {
        if (IncomingCallService::class.java.name in running) { // its ringtone's timers would outlive the test
            app.startService(IncomingCallService.createStopIntent(app))
            pump()
        }
        stub.stop()
    }

    val service get() = running[IncomingCallService::class.java.name]!!.get() as IncomingCallService
    val sip get() = running[PjSipService::class.java.name]!!.get() as PjSipService
    val audio: AudioManager get() = app.getSystemService(AudioManager::class.java)
    val events get() = FirebaseAnalytics.getInstance(app).events.map { it.params.getString("event_id") }

    /** Lets [ms] pass on the main looper, then runs what was started until nothing is pending. */
    fun pump(ms: Long = 0) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            val intent = shadowOf(app).nextStartedService ?: return
            if (intent.action == null) continue // a bind, not a start
            val name = intent.component!!.className
            starts += "${name.substringAfterLast('.')} ${intent.action}"
            if (name == CallNotificationIntentService::class.java.name) {
                Robolectric.buildIntentService(CallNotificationIntentService::class.java, intent).create().handleIntent()
            } else {
                @Suppress("UNCHECKED_CAST") val type = Class.forName(name) as Class<Service>
                running.getOrPut(name) { Robolectric.buildService(type, intent).create() }.withIntent(intent).startCommand(0, 1)
            }
        }
    }

    /** The start intent a wake_up push sends. */
    fun wakeUp(caller: Caller = Caller(id = "call-1", name = "Подъезд 1", cameraId = "cam-1")) {
        app.startService(Intent(app, IncomingCallService::class.java).setAction("start_stack").putExtra("caller", caller))
        pump()
    }

    /** What the SIP side reports of call 3 (from 7001): the server's incoming call, by default. */
    fun sipSays(action: String = "pjsip.incoming_call", state: String = "INCOMING") {
        app.sendBroadcast(Intent(action).putExtra("data", """{"id":3,"callId":"c3","stateText":"$state",""" +
            """"remoteContact":"<sip:7001@sip.example>","localContact":"<sip:1001@sip.example>"}"""))
        pump()
    }

    /** Whether the ringtone (in ringer mode vibrate) still pulses; a pulse comes every 1.5 s of real time. */
    fun vibrating(): Boolean {
        pump(600)
        Thread.sleep(1600)
        return shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating
    }

    /** Waits (real time, for the AsyncTasks) until the backend holds [value]. */
    fun backend(value: String, read: () -> String?): Boolean {
        repeat(50) { if (read() == value) return true; Thread.sleep(100) }
        return false
    }
}
