/*
 * Drives IncomingCallService through the CallRun helpers and checks its effect on the SIP stack,
 * the audio settings, its foreground notification and its own lifetime. Each test starts the
 * service with wakeUp(), lets sipSays() report a call, and advances time with pump(). The argument
 * to pump() moves the service toward its five-second no-call stop. The two getters read the shadow
 * of the current service on every access. The pickup, decline and open_caller steps also check
 * what reaches CallScreenActivity, MainActivity and the JS side.
 */
package com.sollazo.service.call

import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import com.google.firebase.analytics.FirebaseAnalytics
import com.pellano.ReactNativePjSip.PjSipService
import com.sollazo.NetworkReceiver
import com.sollazo.R
import com.sollazo.SipBroadcastReceiver
import com.sollazo.service.CallNotificationIntentService
import com.sollazo.service.IncomingCallService
import com.sollazo.ui.MainActivity
import com.sollazo.ui.call.CallScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** IncomingCallService from the wake_up push's start intent, with the SIP stack's stand-in and its notification. */
@RunWith(RobolectricTestRunner::class)
class IncomingCallServiceTest : CallRun() {
    /**
     * Re-read on each access, so after a button click this gives the notification the service
     * posted last, which the channel check after pickup depends on.
     */
    private val notification get() = shadowOf(service).lastForegroundNotification
    private val stopped get() = shadowOf(service).isStoppedBySelf

    @Test
    fun startStackOnceCreatesAccountAndSendsSignalLevel() {
        wakeUp()
        wakeUp()
        // Two wake-ups must start the stack only once, so exactly one start entry is counted.
        assertEquals(1, starts.count { it == "PjSipService start" })
        // The two wake-ups still leave exactly one account, with these username, domain and
        // password.
        assertEquals(listOf("1001 sip.example pw"), sip.accounts.map { "${it.username} ${it.domain} ${it.password}" })
        // The signal level reaches the backend as high for user-1.
        assertTrue(backend("high") { stub.getSignalLevel("user-1") })
    }

    @Test
    fun stackWithAccountOnlySendsSignalLevel() {
        // The account is created first through PjSipService's own account_create action, so the
        // wake-up finds a stack that already has one and must not add a second.
        app.startService(Intent(app, PjSipService::class.java).setAction("account_create").putExtra("username", "1001"))
        pump()
        wakeUp()
        assertEquals(1, sip.accounts.size)
        assertTrue(backend("high") { stub.getSignalLevel("user-1") })
    }

    @Test
    fun incomingCallRingsAndNotifies() {
        // With the ringer on vibrate, the ring is checked as a vibration, and music must be muted
        // while it rings.
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        wakeUp()
        sipSays()
        assertTrue(vibrating())
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC))
        assertEquals("incoming_call", notification.channelId)
        // Inflating the custom content view lets the test read the caller title and see that both
        // buttons have click handlers.
        val view = notification.contentView.apply(app, null)
        assertEquals("Подъезд 1", view.findViewById<TextView>(R.id.call_title).text)
        assertTrue(view.findViewById<View>(R.id.pickup_call).hasOnClickListeners())
        assertTrue(view.findViewById<View>(R.id.decline_call).hasOnClickListeners())
        // The full-screen PendingIntent's saved intent must target CallScreenActivity and carry
        // the caller as a parcelable extra.
        val screen = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(CallScreenActivity::class.java.name, screen.component!!.className)
        assertNotNull(screen.getParcelableExtra("caller"))
        val event = FirebaseAnalytics.getInstance(app).events.last().params
        assertEquals(listOf("6008", "7001"), listOf(event.getString("event_id"), event.getString("remote_number")))
        // Once a call has arrived, the five-second no-call stop no longer applies: after 6000 ms
        // the service is still running.
        pump(6000)
        assertFalse(stopped)
    }

    @Test
    fun noCallWithinFiveSecondsStops() {
        wakeUp()
        // Running at 4900 ms and stopped 100 ms later pins the deadline at 5000 ms after the
        // wake-up.
        pump(4900)
        assertFalse(stopped)
        pump(100)
        assertTrue(stopped)
    }

    @Test
    fun notificationButtons() {
        wakeUp()
        sipSays()
        val view = notification.contentView.apply(app, null)
        // Pickup opens the call screen and moves the notification onto the tip_notification
        // channel.
        view.findViewById<View>(R.id.pickup_call).performClick()
        pump()
        assertEquals(CallScreenActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertEquals("tip_notification", notification.channelId)
        // Decline on the same inflated view leaves no SIP call, and the service stops itself.
        view.findViewById<View>(R.id.decline_call).performClick()
        pump()
        assertTrue(sip.calls.isEmpty())
        assertTrue(stopped)

        // open_caller starts the wrapped intent unchanged. It also broadcasts its call JSON as
        // EVENT_INCOMING_CALL, limited to the app's own package.
        val caller = Intent(app, MainActivity::class.java).putExtra("call", """{"id":3}""").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        app.startService(Intent(app, CallNotificationIntentService::class.java).setAction("open_caller")
            .putExtra(Intent.EXTRA_INTENT, caller))
        pump()
        assertEquals(caller, shadowOf(app).nextStartedActivity)
        val toJs = shadowOf(app).broadcastIntents.last { it.action == SipBroadcastReceiver.EVENT_INCOMING_CALL }
        assertEquals("""{"id":3}""", toJs.getStringExtra("data"))
        assertEquals(app.packageName, toJs.`package`)
    }

    @Test
    fun noInternetDeclinesTheCallOnly() {
        val receiver = NetworkReceiver()
        app.registerReceiver(receiver, receiver.filter)
        wakeUp()
        // Losing the network before any call leaves the service running. The same loss after
        // sipSays() hangs the call up and stops the service.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        pump()
        assertFalse(stopped)
        sipSays()
        // This second CONNECTIVITY_ACTION, with the network still null, now finds a call to hang
        // up.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        pump()
        assertTrue("PjSipService call_hangup" in starts)
        assertTrue(stopped)
    }

    @Test
    fun ignoreFromJsSilencesAndHidesTheCall() {
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        wakeUp()
        sipSays()
        sipSays() // the call reported twice rings once
        // The ignore action stops the vibration and drops the foreground state.
        app.startService(Intent(app, IncomingCallService::class.java).setAction("pjsip.ignore_call"))
        pump()
        assertFalse(vibrating())
        // Only the foreground stop is checked here, not a stop of the whole service.
        assertTrue(shadowOf(service).isForegroundStopped)
    }
}
