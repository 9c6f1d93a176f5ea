/*
 * Feeds FCM callbacks straight into MessagingService and checks what follows. That covers events
 * sent to JS through RCTDeviceEventEmitter, posted notifications, started services, widget refresh
 * broadcasts, log settings and SharedPrefs state. Before each test the React context is created so
 * JS events have a target, and earlier service starts are cleared. The helpers read Robolectric
 * shadows; widgetsRefreshed() also clears the broadcasts, so each check covers only the pushes
 * since the previous one.
 */
package com.sollazo.service

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.pm.ShortcutManager
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.telephony.TelephonyManager
import androidx.startup.AppInitializer
import androidx.work.WorkManagerInitializer
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.google.firebase.messaging.RemoteMessage
import com.sollazo.MainApplication
import com.sollazo.R
import com.sollazo.dto.AccountSettings
import com.sollazo.dto.Caller
import com.sollazo.loggy.Loggy
import com.sollazo.modules.eventually
import com.sollazo.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import servers.StubServers
import java.net.URI
import java.nio.file.Paths

/** Push messages as FCM delivers them to the app's MessagingService, once the JS app has started. */
@RunWith(RobolectricTestRunner::class)
class MessagingServiceTest {
    private val app = RuntimeEnvironment.getApplication() as MainApplication
    /**
     * Created once per test instance, without a start command; pushes call onMessageReceived on it
     * directly.
     */
    private val service = Robolectric.buildService(MessagingService::class.java).create().get()

    @Before
    fun jsAppStarted() {
        // Android runs the manifest's providers (WorkManager's, which Loggy needs) before the app; Robolectric doesn't.
        AppInitializer.getInstance(app).initializeComponent(WorkManagerInitializer::class.java)
        // js() reads currentReactContext without a null check, so it must exist before any push.
        app.reactNativeHost.reactInstanceManager.createReactContextInBackground()
        // Clears starts made during setup so the call-stack assertions see only the starts the
        // pushes cause.
        shadowOf(app).clearStartedServices()
    }

    private fun push(vararg data: Pair<String, String>) = service.onMessageReceived(RemoteMessage(mapOf(*data)))

    private fun signIn() = SharedPrefs.setAccountSettings(app, AccountSettings().setToken("token-1").setUserId("user-1"))

    /** What JS received: event name to payload (maps as plain maps). */
    private fun js() = app.reactNativeHost.reactInstanceManager.currentReactContext
        .getJSModule(RCTDeviceEventEmitter::class.java).events.map { it.name to ((it.data as? ReadableMap)?.toHashMap() ?: it.data) }

    /** Posted notifications: title to text. */
    private fun posted() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .map { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() to it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }

    /** Whether widgets were told to refresh since the last look. */
    private fun widgetsRefreshed() = shadowOf(app).broadcastIntents.any { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
        .also { shadowOf(app).clearBroadcastIntents() }

    /**
     * Sets the active network as connected with the given type and subtype, which the wake_up
     * checks read.
     */
    private fun network(type: Int, subtype: Int) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED))

    @Test
    fun newTokenReachesJsAndTheSignedInUsersBackend() {
        val stub = StubServers.start(URI(System.getProperty("sollazo.api.url")).port, Paths.get("stubs/servers/data.json"))
        try {
            // Before sign-in the token only reaches JS; after it, fcm-2 is also sent to user-1's
            // backend entry, and both tokens reach JS in order.
            service.onNewToken("fcm-1")
            signIn()
            service.onNewToken("fcm-2")
            // The upload is asynchronous, so the stub is polled until it holds a token.
            eventually { stub.getFcmToken("user-1") != null }
            assertEquals("fcm-2", stub.getFcmToken("user-1"))
            assertEquals(listOf("FCMTokenUpdate" to "fcm-1", "FCMTokenUpdate" to "fcm-2"), js())
        } finally {
            stub.stop()
        }
    }

    @Test
    fun notificationMessageReachesJsAndIsShown() {
        // The data map and the notification's title and body reach JS as nested maps, and a
        // notification with the same title and text is posted.
        service.onMessageReceived(RemoteMessage(mapOf("routeName" to "events"), "Домофон", "Дверь открыта"))
        assertEquals(listOf("FCMIncomingMessage" to mapOf("data" to mapOf("routeName" to "events"),
            "notification" to mapOf("title" to "Домофон", "body" to "Дверь открыта"))), js())
        assertEquals(listOf("Домофон" to "Дверь открыта"), posted())
    }

    @Test
    fun wakeUpStartsTheCallStackOnlyOnAFastIdlePhoneWithAFreshTs() {
        network(ConnectivityManager.TYPE_WIFI, 0)
        // Wi-Fi and no ts: the call stack starts, with the caller JSON and the separate cameraId
        // merged into one Caller.
        push("action" to "wake_up", "caller" to """{"id":"c-1","name":"Подъезд 1"}""", "cameraId" to "cam-7")
        val intent = shadowOf(app).nextStartedService
        assertEquals(IncomingCallService::class.java.name, intent.component!!.className)
        assertEquals("start_stack", intent.action)
        assertEquals(Caller(id = "c-1", name = "Подъезд 1", cameraId = "cam-7"), intent.getParcelableExtra<Caller>("caller"))
        // An upper-case action and a ts 240 000 ms old still start it.
        push("action" to "WAKE_UP", "ts" to "${System.currentTimeMillis() - 4 * 60_000}")
        assertEquals("start_stack", shadowOf(app).nextStartedService.action)

        // None of the next three pushes starts anything: a ts 6 minutes old, an EDGE connection,
        // and LTE while a call is off-hook.
        push("action" to "wake_up", "ts" to "${System.currentTimeMillis() - 6 * 60_000}")
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE)
        push("action" to "wake_up")
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK)
        push("action" to "wake_up")
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun debugSetStateReachesTheLogSettings() {
        val settings = Loggy.provideLoggyClient().settings
        fun state() = listOf(settings.isSentAfterCall, settings.level, settings.isRealtime, settings.isScheduled)
        // enabled=true with level debug|INFO|VERBOSE reads as level 3, and type realtime turns
        // realtime on and scheduled off.
        push("action" to "debug.set_state", "enabled" to "true", "level" to "debug|INFO|VERBOSE", "type" to "realtime")
        assertEquals(listOf(true, 3, true, false), state())
        // Without enabled the flag stays true; ALL gives level 0, and daily swaps realtime for
        // scheduled.
        push("action" to "debug.set_state", "level" to "ALL", "type" to "daily")
        assertEquals(listOf(true, 0, false, true), state())
        // enabled=false turns both sending modes off and leaves the level at 0.
        push("action" to "debug.set_state", "enabled" to "false")
        assertEquals(listOf(false, 0, false, false), state())
    }

    @Test
    fun missedCallEventIsNotified() {
        val payload = """{"intercomId":"intercom-12","intercomName":"Подъезд 2","isMissed":%s}"""
        // Neither a non-missed event nor unparseable JSON posts a notification, and the bad
        // payload does not throw.
        push("action" to "events.emitted", "payload" to payload.format("false"))
        push("action" to "events.emitted", "payload" to "{not json")
        assertEquals(emptyList<Any>(), posted())
        // Only isMissed=true posts, titled with the missed-call string and showing intercomName.
        push("action" to "events.emitted", "payload" to payload.format("true"))
        assertEquals(listOf(app.getString(R.string.missed_call) to "Подъезд 2"), posted())
    }

    @Test
    fun bodyMessageIsShownAndAppliesItsAlias() {
        signIn()
        SharedPrefs.saveIntercoms(app, "{}") // unreadable: taken as no intercoms
        val shortcuts = app.getSystemService(ShortcutManager::class.java)
        val attach = arrayOf("title" to "Домофон", "body" to "Подключён", "alias" to "user.device.attach",
            "payload" to """{"intercomId":"intercom-12","deviceName":"Подъезд 3"}""")
        // The same attach pushed twice leaves one intercom, named from deviceName, and one dynamic
        // shortcut.
        push(*attach)
        push(*attach)
        assertEquals(listOf("intercom-12" to "Подъезд 3"), SharedPrefs.getIntercoms(app).map { it.id to it.name })
        assertEquals(listOf("Подъезд 3"), shortcuts.dynamicShortcuts.map { it.shortLabel.toString() })
        assertTrue(widgetsRefreshed())
        assertEquals("Домофон" to "Подключён", posted().last())

        // Detach by intercomId removes both the intercom and its shortcut.
        push("body" to "b", "alias" to "user.device.detach", "payload" to """{"intercomId":"intercom-12"}""")
        assertEquals(emptyList<Any>(), SharedPrefs.getIntercoms(app))
        assertEquals(emptyList<Any>(), shortcuts.dynamicShortcuts)
        assertTrue(widgetsRefreshed())

        // Each billing alias sets the company-blocked flag: blocked and finished set it, started
        // and unblocked clear it, and each refreshes widgets.
        for ((alias, blocked) in listOf("billing.blocked" to true, "billing.started" to false, "billing.finished" to true, "billing.unblocked" to false)) {
            push("body" to "b", "alias" to alias)
            assertEquals(alias, blocked, SharedPrefs.companyIsBlocked(app))
            assertTrue(widgetsRefreshed())
        }

        // The user.deleted action signs the user out.
        push("body" to "b", "action" to "user.deleted")
        assertFalse(SharedPrefs.isAuthorized(app))
        assertTrue(widgetsRefreshed())
    }
}
