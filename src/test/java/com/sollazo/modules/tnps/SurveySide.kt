package com.sollazo.modules.tnps

import android.net.ConnectivityManager
import android.os.HandlerThread
import android.os.Looper
import com.sollazo.modules.app
import org.robolectric.Shadows.shadowOf
import servers.StubServers
import java.net.URI
import java.nio.file.Paths
import java.time.Duration

/** The poll SDK's side in tests: its survey server, its thread and the network it watches. */
fun startSurvey(): StubServers = StubServers.start(URI(System.getProperty("sollazo.survey.url")).port, Paths.get("stubs/servers/data.json"))

/** Lets [seconds] pass on the thread of the app's poll SDK (TnpsSdkImpl), then on the main one. */
fun idle(seconds: Long = 0) {
    shadowOf(Thread.getAllStackTraces().keys.filterIsInstance<HandlerThread>().single { it.name == "TNPS_SDK_THREAD" }.looper)
        .idleFor(Duration.ofSeconds(seconds))
    shadowOf(Looper.getMainLooper()).idle()
}

val connectivity: ConnectivityManager get() = app.getSystemService(ConnectivityManager::class.java)

/** Android tells those watching that a network is up. */
fun networkReturns() = shadowOf(connectivity).networkCallbacks.forEach { it.onAvailable(connectivity.activeNetwork!!) }
