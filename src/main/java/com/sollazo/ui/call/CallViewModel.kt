/*
 * The call screen's LiveData has three groups. There are one-shot event fields the buttons set,
 * state flags the activity writes back, and a mm:ss duration timer driven by the main looper. It
 * also holds the caller, with the rtsp stream found for that caller's camera among the stored
 * intercoms.
 */
package com.sollazo.ui.call

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.sollazo.dto.Caller
import com.sollazo.utils.SharedPrefs

/**
 * State of the call screen. The buttons only raise events; CallScreenActivity observes them and
 * does the work through IncomingCallService and RequestUtils, then writes the resulting state back.
 */
class CallViewModel : ViewModel() {

    class DialogDetails(val title: String, val description: String, val type: Int)

    val eventShowDialog = MutableLiveData<DialogDetails>()
    val eventAnswer = MutableLiveData<Boolean>()
    val eventDecline = MutableLiveData<Boolean>()
    val eventIgnore = MutableLiveData<Boolean>()
    val eventUnlockDoor = MutableLiveData<Boolean>()
    val eventHangup = MutableLiveData<Boolean>()
    val eventMute = MutableLiveData<Boolean>()
    val eventSpeaker = MutableLiveData<Boolean>()

    val isAnswer = MutableLiveData(false)
    val isHangUp = MutableLiveData(false)
    val isIgnored = MutableLiveData(false)
    val isOpened = MutableLiveData(false)
    val isMuted = MutableLiveData(false)
    val isSpeaker = MutableLiveData(false)
    val isVideoError = MutableLiveData(false)
    val isAllPermGranted = MutableLiveData(false)

    // call duration as mm:ss, counted from startTimer
    val timer = MutableLiveData<String>()

    var caller: Caller? = null
        private set

    // rtsp address of the caller's camera, looked up among the stored intercoms
    var rtspStream: String? = null
        private set

    private val handler = Handler(Looper.getMainLooper())
    private var timerStart = 0L
    private val tick = object : Runnable {
        override fun run() {
            // Whole seconds since startTimer. For example, 125 000 ms gives 125 s and then
            // "02:05". Minutes are not capped, so one hour shows "60:00".
            val seconds = (SystemClock.elapsedRealtime() - timerStart) / 1000
            timer.value = "%02d:%02d".format(seconds / 60, seconds % 60)
            // The tick reposts itself each second until stopTimer removes it. Each tick recomputes
            // from timerStart, so delays do not add up.
            handler.postDelayed(this, 1000)
        }
    }

    fun setCaller(caller: Caller, context: Context) {
        this.caller = caller
        // The stream is null when the caller has no cameraId or no stored camera has that id. A
        // single camera and a cameras list are both searched, and the first match wins.
        rtspStream = caller.cameraId?.let { cameraId ->
            SharedPrefs.getIntercoms(context)
                .flatMap { listOfNotNull(it.camera) + it.cameras.orEmpty() }
                .firstOrNull { it.id == cameraId }
                ?.rtsp
        }
    }

    fun answerCall() {
        eventAnswer.value = true
    }

    fun declineCall() {
        eventDecline.value = true
    }

    fun ignoreCall() {
        eventIgnore.value = true
    }

    fun hangUp() {
        eventHangup.value = true
    }

    fun unlockDoor() {
        eventUnlockDoor.value = true
    }

    fun toggleMute() {
        // The event holds the wanted new state, and a null isMuted asks for mute. This class never
        // sets isMuted itself.
        eventMute.value = isMuted.value != true
    }

    fun toggleSpeaker() {
        setSpeaker(isSpeaker.value != true)
    }

    fun setSpeaker(enabled: Boolean) {
        eventSpeaker.value = enabled
    }

    fun startTimer() {
        // Removing the tick first keeps a repeated startTimer from leaving two ticks running.
        handler.removeCallbacks(tick)
        timerStart = SystemClock.elapsedRealtime()
        // The first tick runs at once, so the timer shows "00:00" right away.
        tick.run()
    }

    fun stopTimer() {
        handler.removeCallbacks(tick)
    }

    // the call ended without the user hanging up, declining, ignoring or opening the door
    fun callWasInterrupted(): Boolean {
        // A null flag counts as not set.
        return isHangUp.value != true && isIgnored.value != true && isOpened.value != true
    }

    override fun onCleared() {
        // This stops the tick so the main-looper handler no longer holds it after the ViewModel is
        // cleared.
        stopTimer()
    }
}
