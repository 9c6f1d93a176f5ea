/*
 * Opens CallScreenActivity the way a ringing call does and checks its video, buttons, audio
 * routing, backend call actions and the analytics event ids it logs. open() wakes the service for
 * caller call-1, reports the call and binds the screen to the service's binder. It then takes the
 * launch intent from the full-screen intent or from the pickup button and builds the activity.
 * Each test then drives SIP states with sipSays() and clicks with click(). It reads the last
 * OperationResultDialog shown.
 */
package com.sollazo.ui.call

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.media.AudioManager
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.sollazo.R
import com.sollazo.dto.Caller
import com.sollazo.modules.tnps.metric.repo.MetricRepo
import com.sollazo.service.IncomingCallService
import com.sollazo.service.call.CallRun
import com.sollazo.ui.dialog.OperationResultDialog
import com.sollazo.utils.SharedPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import org.videolan.libvlc.MediaPlayer

/** The call screen as the incoming call's full-screen intent opens it, bound to IncomingCallService. */
@RunWith(RobolectricTestRunner::class)
class CallScreenActivityTest : CallRun() {
    private lateinit var controller: ActivityController<CallScreenActivity>
    private val screen get() = controller.get()
    /**
     * Null until a result dialog is shown, which the paused-screen test relies on.
     */
    private val dialog get() = ShadowDialog.getLatestDialog() as OperationResultDialog?

    private fun open(camera: Boolean = true, mic: Boolean = true, fromPickUpButton: Boolean = false) {
        // Leaving RECORD_AUDIO ungranted is what makes the permissions window show.
        if (mic) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        // takeIf gives a null camera id when camera is false, the case that shows the error view.
        wakeUp(Caller(id = "call-1", name = "Подъезд 1", cameraId = "cam-1".takeIf { camera }))
        sipSays()
        // This lets bindService from the screen reach the running service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, IncomingCallService::class.java), service.onBind(null))
        val notification = shadowOf(service).lastForegroundNotification
        // The pickup path clicks the notification button and uses the activity that click started,
        // so the call arrives already answered.
        val intent = if (fromPickUpButton) {
            notification.contentView.apply(app, null).findViewById<View>(R.id.pickup_call).performClick()
            pump()
            shadowOf(app).nextStartedActivity
        } else shadowOf(notification.fullScreenIntent).savedIntent
        controller = Robolectric.buildActivity(CallScreenActivity::class.java, intent).setup()
        // Pumps one second so that delayed work started during setup has run before the test
        // looks.
        pump(1000)
    }

    private fun shown(id: Int) = screen.findViewById<View>(id).visibility == View.VISIBLE
    private fun click(id: Int) {
        screen.findViewById<View>(id).performClick()
        pump()
    }
    /**
     * Keeps only events starting with 600 and joins them with spaces, so one string compares the
     * whole sequence in order.
     */
    private val callEvents get() = events.filter { it!!.startsWith("600") }.joinToString(" ")

    @Test
    fun showsCallerVideoAndPermissionWindow() {
        open(mic = false)
        assertEquals("Подъезд 1", screen.findViewById<TextView>(R.id.incoming_call_title).text)
        // The player is read from the VLC view's private mMediaPlayer field.
        val player = ReflectionHelpers.getField<MediaPlayer>(screen.findViewById(R.id.vlc_view), "mMediaPlayer")
        assertEquals("rtsp://cam.example/1", player.media.uri.toString())
        assertTrue(player.isPlaying)
        assertFalse(shown(R.id.error_stub))
        assertTrue(shown(R.id.permissions_window))
    }

    @Test
    fun errorViewWithoutStream() {
        open(camera = false)
        assertTrue(shown(R.id.error_stub))
    }

    @Test
    fun errorViewWhenStreamFails() {
        // With cam-1's address saved as a udp URL, the stream fails and the error view shows.
        SharedPrefs.saveIntercoms(app, """[{"id":"intercom-12","camera":{"id":"cam-1","rtsp":"udp://cam.example/1"}}]""")
        open()
        assertTrue(shown(R.id.error_stub))
    }

    @Test
    fun answerTalkAndHangUp() {
        open()
        // The INCOMING state shows the answer button, and answering moves call 3 to CONFIRMED.
        sipSays("pjsip.call_changed", "INCOMING")
        assertTrue(shown(R.id.answer_btn))
        click(R.id.answer_btn)
        assertEquals("CONFIRMED", sip.calls[3]!!.get("stateText").asString)
        assertTrue(shown(R.id.hang_up_btn) && !shown(R.id.answer_btn))
        // Two pumped seconds show as 00:02 on the timer.
        pump(2000)
        assertEquals("00:02", screen.findViewById<TextView>(R.id.timer).text)
        assertTrue(audio.isSpeakerphoneOn)
        assertTrue(backend("accept") { stub.getCallAction("call-1") })
        // A plugged headset (state 1) turns the speaker off, and unplugging it (state 0) turns the
        // speaker back on.
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
        pump()
        assertFalse(audio.isSpeakerphoneOn)
        app.sendBroadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0))
        pump()
        assertTrue(audio.isSpeakerphoneOn)
        click(R.id.speaker_btn)
        assertFalse(audio.isSpeakerphoneOn)
        click(R.id.mute_btn)
        assertTrue(sip.calls[3]!!.get("muted").asBoolean)
        click(R.id.hang_up_btn)
        // Event ids in order from ring to hang-up; any added, dropped or reordered event changes
        // this string.
        assertEquals("6008 6002 6007 6007 6007 6007 6006 6005", callEvents)
        assertEquals(screen.getString(R.string.call_screen_call_finished), dialog!!.title)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Finishing is checked only after 5000 ms of pumped time following the result dialog.
        pump(5000)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun notificationPickUpButtonAnswers() {
        // Opened from the notification button, the call is already CONFIRMED with the in-call
        // buttons shown, and no answer tap is needed.
        open(fromPickUpButton = true)
        assertEquals("CONFIRMED", sip.calls[3]!!.get("stateText").asString)
        assertTrue(shown(R.id.hang_up_btn) && shown(R.id.mute_btn) && shown(R.id.speaker_btn) && !shown(R.id.answer_btn))
        assertTrue(backend("accept") { stub.getCallAction("call-1") })
    }

    @Test
    fun decline() {
        open()
        click(R.id.decline_call_btn)
        assertEquals(screen.getString(R.string.call_screen_call_declined), dialog!!.title)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Declining leaves the speaker off and sends reject to the backend.
        assertFalse(audio.isSpeakerphoneOn)
        assertTrue(backend("reject") { stub.getCallAction("call-1") })
        assertEquals("6008 6001", callEvents)
    }

    @Test
    fun ignore() {
        open()
        click(R.id.ignore_call_btn)
        assertEquals(OperationResultDialog.IGNORE, dialog!!.type)
        // Ignore drops the foreground state instead of stopping the service.
        assertTrue(shadowOf(service).isForegroundStopped)
        assertTrue(backend("ignore") { stub.getCallAction("call-1") })
        assertEquals("6008 6003", callEvents)
    }

    @Test
    fun swipeOpensTheDoorThenHangsUp() {
        open()
        val swipe = screen.findViewById<View>(R.id.swipe_btn)
        // Touches run from 0 to the button's width plus 40, in 20 px steps. The first touch is
        // ACTION_DOWN and the rest are ACTION_MOVE, with no ACTION_UP. For a 100 px button that is
        // x = 0, 20, … 140.
        for (x in 0..swipe.width + 40 step 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, if (x == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE, x.toFloat(), 10f, 0))
        }
        pump()
        assertEquals("6008 6004 6007", callEvents)
        // The door-open count in MetricRepo goes from zero to one.
        assertEquals(1, MetricRepo(app).getDoorOpenCount())
        assertEquals(screen.getString(R.string.call_screen_door_opened), dialog!!.title)
        // After two seconds, digit 1 has been sent as DTMF on call 3; two seconds later no call is
        // left.
        pump(2000)
        assertEquals("1", sip.dtmfDigits[3])
        pump(2000)
        assertTrue(sip.calls.isEmpty())
    }

    @Test
    fun volumeKeysStopTheRingtone() {
        audio.ringerMode = AudioManager.RINGER_MODE_VIBRATE
        open()
        // The volume key is consumed (true) and stops the vibration.
        assertTrue(screen.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)))
        assertFalse(vibrating())
    }

    @Test
    fun terminatedEndsTheScreenUnlessPaused() {
        open()
        // While paused, a terminated call shows no dialog; after resume the same report shows the
        // finished dialog.
        controller.pause()
        sipSays("pjsip.call_terminated", "DISCONNECTED")
        assertNull(dialog)
        controller.resume()
        sipSays("pjsip.call_terminated", "DISCONNECTED")
        assertEquals(screen.getString(R.string.call_screen_call_finished), dialog!!.title)
        pump(5000)
        assertTrue(screen.isFinishing)
    }
}
