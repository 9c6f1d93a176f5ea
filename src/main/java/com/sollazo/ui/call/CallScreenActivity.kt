/*
 * Drives the incoming door-call screen: it binds to IncomingCallService, plays the entrance's RTSP
 * video, and turns the user's actions into service calls, backend reports and a closing result
 * dialog. User actions arrive as events on CallViewModel LiveData, and the observers in
 * configureObservable forward them to callService and sendCallAction. The service reports call
 * progress back through the IncomingCallService.Callbacks methods, and HeadsetReceiver reports
 * headset changes through headsetConnected. The view model must exist before the service binds,
 * because onServiceConnected may use it. Each ending path opens an OperationResultDialog, and
 * dismissing that dialog finishes the activity.
 */
package com.sollazo.ui.call

import android.Manifest
import android.bluetooth.BluetoothDevice
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.sollazo.HeadsetReceiver
import com.sollazo.LogTag
import com.sollazo.Logger
import com.sollazo.R
import com.sollazo.databinding.ActivityCallScreenBinding
import com.sollazo.dto.Call
import com.sollazo.dto.Caller
import com.sollazo.modules.analytic.Constants
import com.sollazo.modules.analytic.MtsAnalytics
import com.sollazo.modules.analytic.event.SelectContentEvent
import com.sollazo.modules.tnps.metric.MetricManager
import com.sollazo.service.IncomingCallService
import com.sollazo.tasks.SendCallAction
import com.sollazo.ui.dialog.OperationResultDialog
import com.sollazo.ui.widget.SwipeButton
import com.sollazo.ui.widget.VLCPlayerView
import com.sollazo.utils.RequestUtils
import com.sollazo.utils.ScreenUtils
import com.sollazo.utils.VibratorUtils
import com.sollazo.utils.orientation.FixedOrientationHandler
import com.sollazo.utils.orientation.OrientationEventListenerRestriction
import org.videolan.libvlc.MediaPlayer
import timber.log.Timber

/**
 * The activity is the service's callback target for as long as it is bound, and the headset
 * receiver's callback target while that receiver is registered.
 */
class CallScreenActivity : AppCompatActivity(),
    IncomingCallService.Callbacks,
    HeadsetReceiver.HeadsetCallback {

    companion object {

        @JvmStatic
        fun createIntent(context: Context): Intent {
            return Intent(context, CallScreenActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
        }
    }

    private lateinit var viewModel: CallViewModel
    private lateinit var binding: ActivityCallScreenBinding
    private lateinit var vibrator: VibratorUtils

    /**
     * Every delayed step on this screen is posted to this main-thread handler.
     */
    val uiHandler = Handler(Looper.getMainLooper())
    /**
     * The video and close-dialog tasks are kept as fixed Runnables so that onDestroy can remove
     * them by identity.
     */
    private val configureVideoTask = Runnable { configureVideo() }
    private val closeDialogTask = Runnable { closeDialog() }
    /**
     * This is null until the service connects and again after it disconnects, so every use goes
     * through a safe call.
     */
    var callService: IncomingCallService? = null
    private var headsetReceiver: HeadsetReceiver? = null
    private var orientationChangeListener: OrientationEventListenerRestriction? = null
    private var dialog: OperationResultDialog? = null

    /**
     * When true, the call is answered as soon as the service connects. It is only set if the
     * intent asked for pickup and the microphone permission is granted.
     */
    private var isNeedPickup = false
    /**
     * Keeps configureVideo to a single run, even if it is invoked again.
     */
    private var isVideoInit = false
    /**
     * Starts as true and follows onResume/onPause, so onTerminateCall shows its dialog only while
     * the screen is in the foreground.
     */
    private var isPaused = true

    // service connection callback
    private val serviceConnection = object : ServiceConnection {
        override fun onServiceDisconnected(name: ComponentName?) {
            callService?.setCallbacks(null)
            callService = null
        }

        // The binder is cast to the service's local binder, so the binding only works for an
        // in-process service. The activity registers for callbacks before any automatic answer is
        // issued.
        override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
            callService = (service as IncomingCallService.LocalBinder).serviceInstance
            callService!!.setCallbacks(this@CallScreenActivity)

            if(isNeedPickup) {
                viewModel.answerCall()
            }
        }
    }

    /**
     * Holds the call most recently reported as answered by the service.
     */
    private val onAnswerLiveData = MutableLiveData<Call>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_call_screen)

        viewModel = ViewModelProvider(this)[CallViewModel::class.java]
        binding.viewmodel = viewModel
        // Setting a lifecycle owner lets the layout's bound LiveData values refresh the views.
        binding.lifecycleOwner = this

        val caller = intent.getParcelableExtra<Caller?>("caller")
        caller?.let {
            viewModel.setCaller(it, this)
            Logger.i(LogTag.CALL, "register incoming call (${it.name},${it.number})")
        }

        // Without the microphone permission, a pickup request in the intent is dropped and the
        // call keeps ringing.
        isNeedPickup = intent.hasExtra("pick_up") && isMicrophonePermGranted()

        viewModel.isAllPermGranted.value = isMicrophonePermGranted()

        binding.swipeBtn.registerUnlockListener(unlock())

        ScreenUtils.showActivityOnLockScreen(this)

        configureObservable()

        registerReceivers()
        // The service is bound only after the view model and observers are set up, because
        // onServiceConnected may call viewModel.answerCall.
        bindCallService()

        if (!isMicrophonePermGranted()) {
            createSnackBar()
        }

        vibrator = VibratorUtils(this)

        // Video setup is delayed by one second. The task is removed in onDestroy if the activity
        // closes first.
        uiHandler.postDelayed(configureVideoTask, 1000)
    }

    private fun vibrate(period: Int = 200) {
        vibrator.vibrate(period)
    }

    private fun unlock(): SwipeButton.UnlockListener {
        return object : SwipeButton.UnlockListener {
            override fun onUnlock() {
                viewModel.unlockDoor()
                val metric = MetricManager.getMetric("door_open_count")
                metric?.increment()
                binding.swipeBtnDesc.setTextAppearance(R.style.CallScreen_ButtonHint_Active)
            }
        }
    }

    private fun configureVideo() {
        if (isVideoInit) return
        // A missing stream is treated like an empty one, and both cases go to the error branch.
        val stream = viewModel.rtspStream ?: ""
        Logger.i(LogTag.CALL, "rtsp stream: $stream")
        if (stream.isNotEmpty()) {
            binding.vlcView.setCallbacks(object : VLCPlayerView.Callbacks {
                override fun onError(event: MediaPlayer.Event) {
                    viewModel.isVideoError.value = true
                    Logger.i(LogTag.CALL, "rtsp stream error")
                }
            })

            binding.vlcView.setMedia(stream)
            binding.vlcView.play()
            // The video is muted so that the only sound comes from the call audio.
            binding.vlcView.setVolume(0)
        } else {
            viewModel.isVideoError.value = true
        }
        isVideoInit = true
    }

    override fun onResume() {
        super.onResume()
        isPaused = false
    }

    override fun onPause() {
        super.onPause()
        isPaused = true
    }

    /**
     * The named tasks are removed first so that neither the video setup nor closeDialog runs on a
     * destroyed activity.
     */
    override fun onDestroy() {
        uiHandler.removeCallbacks(configureVideoTask)
        uiHandler.removeCallbacks(closeDialogTask)
        unbindCallService()
        dialog?.dismiss()
        // Player callbacks are detached before stopping, so onError no longer writes to the view
        // model during teardown.
        binding.vlcView.setCallbacks(null)
        binding.vlcView.stop()
        headsetReceiver?.also { unregisterReceiver(it); headsetReceiver = null }
        orientationChangeListener?.let { listener ->
            listener.disable()
            orientationChangeListener = null
        }
        super.onDestroy()
    }

    /**
     * Most of these observers act only when the event value is exactly true. Mute and speaker
     * instead forward whatever value they receive.
     */
    private fun configureObservable() {
        viewModel.apply {

            eventShowDialog.observe(this@CallScreenActivity, Observer { details ->
                openDialog(details.title, details.description, details.type)
            })

            eventAnswer.observe(this@CallScreenActivity, Observer { allow ->
                if (allow == true) {
                    MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_ACCEPT))
                    vibrate()

                    callService?.answerCall()
                }
            })

            eventDecline.observe(this@CallScreenActivity, Observer { allow ->
                if (allow == true) {
                    MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_REJECT))
                    openDialog(
                        getString(R.string.call_screen_call_declined),
                        getString(R.string.call_screen_door_not_opened),
                        OperationResultDialog.ERROR
                    )
                    // If the call has not been answered yet and the microphone permission is
                    // granted, it is answered first and the main thread then sleeps for one
                    // second. Only after that is the call muted and declined.
                    if (isAnswer.value == false && isMicrophonePermGranted()) {
                        callService?.answerCall()
                        Thread.sleep(1000)
                    }
                    callService?.apply {
                        adjustTransmitVolume(0.0f)
                        muteCall(true)
                    }
                    // isHangUp is set before declineCall. onAnswerCall checks it and ignores any
                    // answer confirmation that arrives after this point.
                    viewModel.isHangUp.value = true
                    sendCallAction(RequestUtils.CallAction.REJECT)
                    callService?.declineCall()
                }
            })

            eventIgnore.observe(this@CallScreenActivity, Observer { allow ->
                if (allow == true) {
                    MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_IGNORE))
                    callService?.handleIgnoreCall()
                    // Transmit volume is set to zero and the call is muted, so nothing is sent
                    // from the microphone while the call winds down.
                    callService?.apply {
                        adjustTransmitVolume(0.0f)
                        muteCall(true)
                    }

                    sendCallAction(RequestUtils.CallAction.IGNORE)
                    isIgnored.value = true
                    openDialog(
                        getString(R.string.call_screen_call_ignored),
                        getString(R.string.call_screen_door_not_opened),
                        OperationResultDialog.IGNORE
                    )
                }
            })

            // The door is opened in timed steps. At t=0 the dialog shows, at t=2s unlock("1") is
            // sent, and at t=4s the call is declined. The dialog closes itself at t=5s.
            eventUnlockDoor.observe(this@CallScreenActivity, Observer { allow ->
                if (allow == true) {
                    MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_OPEN))
                    val isAnswer = isAnswer.value ?: false
                    // isOpened is set before answerCall, so the onAnswerCall this triggers leaves
                    // transmit volume at zero instead of restoring it.
                    isOpened.value = true

                    if (!isAnswer) {
                        callService?.answerCall()
                    }
                    callService?.apply {
                        adjustTransmitVolume(0.0f)
                        muteCall(true)
                    }

                    // An answered call gets a "call finished" title with the door-opened text. An
                    // unanswered one gets only the door-opened title with an empty description.
                    if (isAnswer) {
                        openDialog(
                            getString(R.string.call_screen_call_finished),
                            getString(R.string.call_screen_door_opened),
                            OperationResultDialog.SUCCESS
                        )
                    } else {
                        openDialog(
                            getString(R.string.call_screen_door_opened), "",
                            OperationResultDialog.SUCCESS
                        )
                    }

                    uiHandler.postDelayed({
                        callService?.unlock("1")
                        uiHandler.postDelayed({
                            callService?.declineCall()
                        }, 2000)
                    }, 2000)
                }
            })

            eventHangup.observe(this@CallScreenActivity, Observer { allow ->
                if (allow == true) {
                    MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_END))
                    vibrate()
                    viewModel.isHangUp.value = true
                    callService?.declineCall()
                    openDialog(
                        getString(R.string.call_screen_call_finished),
                        getString(R.string.call_screen_door_not_opened),
                        OperationResultDialog.ERROR
                    )
                }
            })

            // The chosen state goes to the service and is mirrored into isMuted so the UI follows
            // it. Analytics are logged on every emission.
            eventMute.observe(this@CallScreenActivity, Observer { allow ->
                MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_MUTE))
                callService?.muteCall(allow)
                isMuted.value = allow
            })

            eventSpeaker.observe(this@CallScreenActivity, Observer { allow ->
                MtsAnalytics.logEvent(SelectContentEvent.create(Constants.CALL_SPEAKERPHONE))
                callService?.setSpeaker(allow)
                isSpeaker.value = allow
            })
        }

        // Request code 1 must match the branch in onRequestPermissionsResult.
        findViewById<Button>(R.id.btn_permission)?.setOnClickListener {
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.RECORD_AUDIO),
                1
            )
        }
    }

    /**
     * While the call is unanswered, the volume keys stop the ringtone through a service action and
     * are consumed, so the volume itself does not change. A null isAnswer fails the == false test,
     * so in that state the keys behave normally.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (viewModel.isAnswer.value == false) {
            val keyCode = event.keyCode
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                val intent = Intent(applicationContext, IncomingCallService::class.java)
                intent.action = "pjsip.stop_ringtone"
                startService(intent)
                return true
            }
        }
        return super.dispatchKeyEvent(event)
    }

    private fun bindCallService() {
        val intent = Intent(this, IncomingCallService::class.java)
        // BIND_AUTO_CREATE starts the service if it is not already running.
        bindService(intent, serviceConnection, BIND_AUTO_CREATE)
    }

    private fun unbindCallService() {
        unbindService(serviceConnection)
    }

    /**
     * Dismissing the dialog, either by the user or by closeDialog, finishes the activity. The
     * five-second auto-close reuses the same Runnable, so the removeCallbacks call in onDestroy
     * clears every pending post of it.
     */
    fun openDialog(title: String, description: String, type: Int) {
        dialog = OperationResultDialog(this, R.style.FullScreenDialogStyle).also {
            it.title = title
            it.description = description
            it.type = type
            it.setOnDismissListener {
                finish()
            }
            it.show()
        }
        uiHandler.postDelayed(closeDialogTask, 5000)
    }

    private fun closeDialog() {
        dialog?.dismiss()
        dialog = null
        finish()
    }

    /**
     * Shows the sliding permissions panel rather than a real snackbar.
     */
    private fun createSnackBar() {
        showPermissionsToast()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            1 -> {
                // grantResults can be empty when the request is interrupted, and that case is
                // treated as a denial, so the panel is shown again.
                if ((grantResults.isNotEmpty() &&
                            grantResults[0] == PackageManager.PERMISSION_GRANTED)
                ) {
                    hidePermissionsToast()
                    viewModel.isAllPermGranted.value = true
                } else {
                    createSnackBar()

                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun isMicrophonePermGranted(): Boolean {
        return ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.RECORD_AUDIO
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Wired headset plug events and Bluetooth ACL connect/disconnect events go to HeadsetReceiver,
     * which reports back through headsetConnected. The receiver and the orientation listener are
     * both released in onDestroy.
     */
    private fun registerReceivers() {
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
        }
        headsetReceiver = HeadsetReceiver(applicationContext, this)
        registerReceiver(headsetReceiver, filter)

        orientationChangeListener = OrientationEventListenerRestriction(this)
        orientationChangeListener?.let {
            it.orientationHandler = FixedOrientationHandler(this)
            // The listener is only enabled when the device can detect orientation. Otherwise it
            // stays idle.
            if (it.canDetectOrientation()) {
                it.enable()
            }
        }
    }

    override fun headsetConnected(value: Boolean) {
        // The speaker is turned off while a headset is connected and turned on otherwise.
        viewModel.setSpeaker(!value)
    }

    override fun onReceiveCall(call: Call?) {
        // ignored
    }

    /**
     * The microphone is silenced on answer and restored after two seconds. For example, if the
     * door was opened before the answer, isOpened is true, no restore is posted, and transmit
     * stays at zero. A null isOpened also skips the restore.
     */
    override fun onAnswerCall(call: Call?) {
        // declining answers first: its confirmation must not count as the user's answer
        if (callService == null || viewModel.isHangUp.value == true) return
        onAnswerLiveData.value = call
        viewModel.isAnswer.value = true
        callService?.adjustTransmitVolume(0.0f)
        if (viewModel.isOpened.value == false) {
            uiHandler.postDelayed({
                callService?.adjustTransmitVolume(1.0f)
            }, 2000)
        }
        viewModel.startTimer()
        // If the headset receiver is missing, this counts as no headset, so the speaker is
        // enabled.
        viewModel.setSpeaker(!(headsetReceiver?.headsetIsConnected() ?: false))
        // Every accepted answer that gets past the early return is reported to the backend as
        // ACCEPT.
        sendCallAction(RequestUtils.CallAction.ACCEPT)
    }


    override fun onDeclineCall(call: Call?) {
        hidePermissionsToast()
    }

    override fun onIgnoreCall(call: Call?) {
        hidePermissionsToast()
    }

    override fun onTerminateCall(call: Call?) {
        // The timer stops on every termination. The dialog opens only when the view model reports
        // an interrupted call and the screen is not paused.
        viewModel.stopTimer()
        Timber.d("onTerminateCall: ${viewModel.callWasInterrupted()} && ${!isPaused}")
        if (viewModel.callWasInterrupted() && !isPaused) {
            hidePermissionsToast()
            openDialog(
                getString(R.string.call_screen_call_finished),
                getString(R.string.call_screen_door_not_opened),
                OperationResultDialog.ERROR
            )
        }
    }

    private fun showPermissionsToast() {
        val slideUp: Animation =
            AnimationUtils.loadAnimation(this, R.anim.slide_up)
        val permWindow = findViewById<LinearLayout>(R.id.permissions_window)
        permWindow?.visibility = View.VISIBLE
        permWindow?.startAnimation(slideUp)
    }

    private fun hidePermissionsToast() {
        val permWindow = findViewById<LinearLayout>(R.id.permissions_window)
        // The panel is animated out only if it is currently visible, so repeated calls do nothing.
        if (permWindow != null && permWindow.visibility == View.VISIBLE) {
            val slideDown: Animation =
                AnimationUtils.loadAnimation(this, R.anim.slide_down)
            slideDown.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation?) {}
                override fun onAnimationEnd(animation: Animation?) {
                    val permWindow = findViewById<LinearLayout>(R.id.permissions_window)
                    // The view is looked up again when the animation ends and is hidden only at
                    // that point, so it stays visible while sliding down.
                    permWindow?.visibility = View.GONE
                }

                override fun onAnimationRepeat(animation: Animation?) {}
            })
            permWindow.startAnimation(slideDown)
        }
    }

    private fun sendCallAction(callAction: RequestUtils.CallAction, callback: Runnable? = null) {
        val caller = viewModel.caller
        // If no caller was set from the intent, a fixed literal id is sent instead.
        val uid = caller?.id ?: "some_id"
        // The report runs as a SendCallAction task. The optional callback and the main-thread
        // handler are passed in with it, and the caller id is the task's argument.
        SendCallAction(
            RequestUtils(applicationContext),
            callAction, callback, uiHandler
        )
            .execute(uid)
    }
}
